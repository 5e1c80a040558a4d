/*
 * Contract for naming a logo channel and filling a LogoConfig with that channel's images and
 * links.
 */
package com.lanrato.riversdk.global.logo;

import com.lanrato.riversdk.global.logo.model.LogoConfig;

public interface LogoProvider {

    String getChannelName();

    void fillLogos(LogoConfig logoConfig);

}
