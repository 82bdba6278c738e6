/*
 * Stand-in for the app's backend: the handler table. Each area of the app adds its handler class here, one line each.
 */
package backend;

import java.util.List;

public final class Handlers {
    private Handlers() {
    }

    static List<BackendServer.Area> areas() {
        return List.of(
                new UserInfoHandler(),
                new AdHandler(),
                new ExamHandler(),
                new MiniProgramHandler(),
                new VideoHandler(),
                new QuestionBankHandler(),
                new ShopHandler(),
                new AccountHandler(),
                new CCLiveHandler(),
                new ChatRoomHandler(),
                new LiveHandler(),
                new DownloadHandler(),
                new BjyHandler(),
                new TalnonoHandler(),
                new TalnonoStudyHandler(),
                new TalnonoCentreHandler(),
                new TalnonoShopHandler(),
                new TalnonoRebateHandler()
        );
    }
}
