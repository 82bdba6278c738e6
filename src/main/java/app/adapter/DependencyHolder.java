/*
 * Holds a MorningPaperAdapter in a public final field and answers paper clicks with an empty
 * handler.
 */
package app.adapter;

public final class DependencyHolder implements MorningPaperAdapter3.OnPaperClickListener
{
    public final MorningPaperAdapter delegate;

    public DependencyHolder(MorningPaperAdapter delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onPaperClick()
    {
    }
}
