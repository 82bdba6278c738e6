/*
 * Runs a ContentResolver query with an optional androidx cancellation signal, unwrapping it to the
 * platform signal and mapping a platform cancellation to the androidx exception type.
 */
package app.compat2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

public final class ResolverCompat {
    // A platform cancellation is rethrown as the app's own cancellation exception
    public static Cursor query(ContentResolver contentResolver, Uri uri,
                               String[] projection, String selection, String[] selectionArgs,
                               String sortOrder, androidx.core.os.CancellationSignal cancellationProvider) {
        try {
            // A null provider passes a null signal, so the query cannot be cancelled.
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationProvider != null ? (CancellationSignal) cancellationProvider.getCancellationSignalObject() : null);
        } catch (Exception e) {
            if (e instanceof OperationCanceledException) {
                throw new androidx.core.os.OperationCanceledException();
            }
            // Any other exception is rethrown unchanged.
            throw e;
        }
    }
}
