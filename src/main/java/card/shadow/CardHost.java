/*
 * The view-side calls a card delegate relies on: padding flags, background access, padding setter
 * and the underlying View.
 */
package card.shadow;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CardHost {
   boolean getUseCompatPadding();

   boolean getPreventCornerOverlap();

   void setBackground(Drawable background);

   Drawable getBackground();

   void setPadding(int left, int top, int right, int bottom);

   View getHostView();
}
