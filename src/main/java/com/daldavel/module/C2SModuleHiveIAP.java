/*
 * Picks a market client by name, builds a Market from the product ids and market app id, and
 * starts that market's asynchronous set-up. initialize returns success at once. The listener later
 * either fails the waiting SocialInitialize handler or marks social as initialised and moves on to
 * the PGS login step. marketAPI keeps the chosen client so the lifecycle calls can reach it.
 */
package com.daldavel.module;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hiveiap.BaseMarketAPI;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;

import java.util.List;

/**
 * The HiveIAP part of Initialize: it brings up the market its section names
 * ({"market": "PlayStore" | "LebiStore" | "OneStore", "marketPidList": [...], "marketAppId"}).
 * The market answers later, so this part ends Initialize itself, as the synchronous path would,
 * and it hands the game Activity's lifecycle on to the market.
 */
public class C2SModuleHiveIAP extends C2SModule {

    /**
     * Marks this part as one that finishes later, through the market listener, not through
     * initialize's return value.
     */
    public boolean asyncInitialize = true;

    BaseMarketAPI marketAPI = null;

    public C2SModuleError initialize(C2SModuleArgument arg) {
        String marketName = arg.getString("market");
        String[] pids = null;
        // A missing or non-list value leaves pids null. Each element becomes text through
        // String.valueOf, so a gson number 3 turns into "3.0".
        if (arg.get("marketPidList") instanceof List) {
            List<?> list = (List<?>) arg.get("marketPidList");
            pids = new String[list.size()];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = String.valueOf(list.get(i));
            }
        }
        Market market = new Market(pids, arg.getString("marketAppId"));

        if ("PlayStore".equals(marketName)) {
            marketAPI = PlayStore.getInstance(ApplicationContextProvider.getContext(), market);
        } else if ("LebiStore".equals(marketName)) {
            marketAPI = LebiStore.getInstance(ApplicationContextProvider.getContext(), market);
        } else if ("OneStore".equals(marketName)) {
            marketAPI = OneStore.getInstance(ApplicationContextProvider.getContext(), market);
        } else {
            // An unknown or absent name fails before any market starts, and marketAPI keeps
            // whatever it held before.
            return new C2SModuleError("unknown IAP market: " + marketName, Code.InvalidArg);
        }

        marketAPI.initialize(new HiveIAPInterface.OnMarketListener() {
            @Override
            public void onMarketListener(HiveIAPResult result, int market) {
                // Initialize already ended if a later part of it failed meanwhile.
                if (social.initStatus == C2SModuleSocial.C2SModuleSocialInitStatus.None) {
                    return;
                }
                // Setting None first makes any later callback return early; the waiting handler
                // then gets the market's code and message.
                if (result.isFailure()) {
                    social.initStatus = C2SModuleSocial.C2SModuleSocialInitStatus.None;
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null,
                            new C2SModuleError(result.getResultCode() + " " + result.getResultMsg(), Code.FailOperation));
                    return;
                }
                // Initted is set before the login step, which gets the stored flags and whatever
                // device id is known so far.
                social.initStatus = C2SModuleSocial.C2SModuleSocialInitStatus.Initted;
                C2SModuleArgument pgs = new C2SModuleArgument();
                pgs.put("isAuthorized", social.isAuthorized);
                pgs.put("autoLoginType", social.autoLoginType);
                pgs.put("did", ActiveUser.getDID());
                sns.PGSLoginProcInternal(pgs, null);
            }
        });
        return new C2SModuleError();
    }

    @Override
    public void onResumeInternal() {
        // Before any market has been picked, marketAPI is null and each lifecycle call does
        // nothing.
        if (marketAPI != null) {
            marketAPI.resume();
        }
    }

    @Override
    public void onPauseInternal() {
        if (marketAPI != null) {
            marketAPI.pause();
        }
    }

    @Override
    public void onDestroyInternal() {
        if (marketAPI != null) {
            marketAPI.destroy();
        }
    }
}
