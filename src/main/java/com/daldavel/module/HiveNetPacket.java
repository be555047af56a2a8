package com.daldavel.module;

/** A server's reply, as the module's request listeners receive it. */
public class HiveNetPacket {
}
