package com.daldavel.module;

/** The API a result belongs to, as the shared delegate receives it. */
public enum C2SModuleApi {
    SocialInitialize,
    SocialShow,
    SocialInfo,
    SnsPGSLoginProc,
    SnsSession,
    SnsConnect,
    SnsLogin,
    SnsLogout,
    SnsUnregister,
    SnsUser,
    SnsFriends,
    SnsMessage,
    SnsPost,
    SnsShow
}
