/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.socket;

/** Questionnaire answers sent from the live room. */
public final class SocketQuestionnaireHandler {
    private SocketQuestionnaireHandler() {
    }

    /** Whether a questionnaire's answers were taken, with the platform's message. */
    public interface QuestionnaireListener {
        void onSubmitResult(boolean success, String message);
    }
}
