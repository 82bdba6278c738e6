package holder;

import com.prisavan.zhanshi.fragment.ChatFragment;

/**
 * Holds the chat fragment of the live room that is open now (set by ChatFragment when it is set up).
 */
public class ChatFragmentHolder {
    public static ChatFragment instance;
}
