package com.daldavel.module;

/** The engagement part; Initialize sets whether it logs. */
public class C2SModuleEngagement {

    static boolean isLogged = false;

    public static void setLogged(boolean logged) {
        isLogged = logged;
    }
}
