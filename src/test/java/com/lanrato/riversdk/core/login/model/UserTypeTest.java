package com.lanrato.riversdk.core.login.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * toUserType reads back toString()/name(); anything else is NULL_TYPE.
 */
public class UserTypeTest {

    @Test
    public void toUserTypeReadsBackEveryType() {
        for (UserType type : UserType.values()) {
            assertEquals(type, UserType.toUserType(type.toString()));
        }
        assertEquals(UserType.NULL_TYPE, UserType.toUserType(null));
        assertEquals(UserType.NULL_TYPE, UserType.toUserType("fb"));
    }
}
