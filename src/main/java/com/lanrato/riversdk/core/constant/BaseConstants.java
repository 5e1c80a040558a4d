package com.lanrato.riversdk.core.constant;

/**
 * Base of the SDK's constant holders.
 */
public class BaseConstants {
}
