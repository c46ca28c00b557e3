/*
 * Orders rows given as Object arrays by the numeric value of one column. The column and the
 * direction are set in the constructor and can be changed later through the setters.
 */
package de.th.mp3_djfree;

import java.math.BigDecimal;
import java.util.Comparator;

public class ColumnComparator implements Comparator<Object> {
    private int column;
    private boolean isAscending;

    //Konstruktor
    ColumnComparator(int column, boolean isAscending) {
        this.setColumn(column);
        this.setAscending(isAscending);
    }

    //setter
    public void setColumn(int column) {
        this.column = column;
    }

    //setter
    public void setAscending(boolean isAscending) {
        this.isAscending = isAscending;
    }

    //comparer-methode
    @Override
    public int compare(Object o1, Object o2) {
        // Arguments that are not arrays compare as equal.
        if (o1.getClass().isArray()) {
            final var s1 = (Object[]) o1;
            final var s2 = (Object[]) o2;

            Object member1 = s1[column];
            Object member2 = s2[column];

            // Empty strings count as missing, and missing values are placed last before the
            // direction is applied, so they stay at the end even in descending order.
            if (member1 instanceof String && ((String) member1).length() == 0) member1 = null;
            if (member2 instanceof String && ((String) member2).length() == 0) member2 = null;

            if (member1 == null && member2 == null) return 0;
            if (member1 == null && member2 != null) return 1;
            if (member1 != null && member2 == null) return -1;

            // Values are compared as BigDecimal, so "9" sorts before "10"; a non-numeric text
            // throws NumberFormatException.
            final BigDecimal dec1 = new BigDecimal(member1.toString());
            final BigDecimal dec2 = new BigDecimal(member2.toString());

            final int result = dec1.compareTo(dec2);
            return isAscending ? result : result * -1;
        }
        return 0;
    }
}
