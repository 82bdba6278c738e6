package app.sortlist;

import java.util.Comparator;

/**
 * Orders cities by their letter, A to Z; cities without a letter go last. Within a letter the
 * original order is kept (the sort is stable).
 */
public class CityComparator implements Comparator<City> {
    @Override
    public int compare(City a, City b) {
        String la = a.getLetter() == null ? "" : a.getLetter();
        String lb = b.getLetter() == null ? "" : b.getLetter();
        if (la.isEmpty() || lb.isEmpty()) {
            return la.isEmpty() == lb.isEmpty() ? 0 : la.isEmpty() ? 1 : -1;
        }
        return la.compareTo(lb);
    }
}
