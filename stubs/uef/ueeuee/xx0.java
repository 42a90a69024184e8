// Plain stand-in for uef.ueeuee (outside code, not in the tree, purpose unknown; called in HistoryActivity.onCreate).
package uef.ueeuee;

import android.content.Context;

public class xx0 {
    public static void b(Context context) {
    }
}
