/*
 * Pairs the MUD screen's View, implemented by MudActivity, with its Presenter. The View shows
 * output, binds the session and toggles buttons, while the Presenter sends commands and receives
 * the bound session. The TYPE_ codes select the toast style that showMessage uses.
 */
package com.cymevo.muds.mud;

import com.cymevo.muds.BasePresenter;
import com.cymevo.muds.BaseView;
import com.cymevo.muds.data.local.MudSession;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.MudSite;

import java.util.List;

public interface MudContract {

    int TYPE_OK = 0x01;
    int TYPE_INFO = 0x02;
    int TYPE_WARN = 0x03;
    int TYPE_ERR = 0x04;

    interface View extends BaseView<Presenter> {
        void showContent(MudDisplayInfo mudDisplayInfo);

        void showContents(List<MudDisplayInfo> mudDisplayInfos);

        void clearContent();

        void startMudSession();

        void stopMudSession();

        void showMessage(int type, String msg);

        void setInputType(int inputType);

        MudSite getMudSite();

        void showLoginUI(boolean canAutoLogin);

        void hideLoginUI();

        void showHideAlwaysVisibleButton(boolean show);
    }

    interface Presenter extends BasePresenter {
        void sendMudCmd(String mudCmd);

        void autoLogin();

        void sendPathsCmd(String[] cmds);

        void onServiceConnected(MudSession service);

        void onServiceDisconnected();
    }
}
