/*
 * Holds the three values TestRailClient reads on each request: host prefixes every API URL, and
 * user and password form the basic authentication header.
 */
package com.fenmelor.testrail;

/**
 * Where TestRail is and whom to sign in as.
 */
public class TestRailConfiguration {
    private String host;
    private String user;
    private String password;

    public TestRailConfiguration(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
