package app.scroll;

/** A fling scroller: the platform Scroller or OverScroller behind one interface. */
public abstract class ScrollerBase {

    public abstract boolean computeScrollOffset();

    public abstract boolean isFinished();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                               int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();
}
