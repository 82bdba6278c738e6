package app.ui.scroll;

/** A fling scroller: the platform OverScroller behind one interface. */
public abstract class ScrollerBase {

    public abstract boolean computeOffset();

    public abstract boolean isFinished();

    public abstract void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                                    int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();
}
