package com.daldavel.module.otacertification;

/**
 * The OTA check's result codes: 0 ok, 1 wrong id, 2 wrong password, 3 connection failed,
 * 5 invalid packet, 6 parse failed.
 */
public interface OTACertificationError {
}
