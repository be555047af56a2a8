package com.daldavel.peppermint;

/** Whether the player is signed in to the play-games service: 1 yes, 0 no. */
public class Peppermint {

    private static int isPGS = 0;

    public static int getIsPGS() {
        return isPGS;
    }

    public static void setIsPGS(int pgs) {
        isPGS = pgs;
    }
}
