package com.lanrato.riversdk.core.constant;

/**
 * Base of the SDK's URL holders.
 */
public class BaseUrlConstants {
}
