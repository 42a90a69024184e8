/*
 * Holds attribute id arrays with index constants whose ranges match their lengths. The field and
 * mode indexes run 0 to 2 for the three-element field and mode arrays, which also fit the
 * three-element fieldAltAttrIds. The state indexes run 0 to 9 for the ten-element state array.
 */
package app.ids;

public abstract class StyleableIds {
   public static final int fieldIndex0 = 0;
   public static final int fieldIndex1 = 1;
   public static final int fieldIndex2 = 2;
   public static final int modeIndex0 = 0;
   public static final int modeIndex1 = 1;
   public static final int modeIndex2 = 2;
   public static final int stateIndex0 = 0;
   public static final int stateIndex1 = 1;
   public static final int stateIndex2 = 2;
   public static final int stateIndex3 = 3;
   public static final int stateIndex4 = 4;
   public static final int stateIndex5 = 5;
   public static final int stateIndex6 = 6;
   public static final int stateIndex7 = 7;
   public static final int stateIndex8 = 8;
   public static final int stateIndex9 = 9;
   public static final int[] fieldAttrIds = new int[]{2130968703, 2130968707, 2130969645};
   public static final int[] modeAttrIds = new int[]{2130969886, 2130969887, 2130969888};
   public static final int[] fieldAltAttrIds = new int[]{2130968704, 2130968708, 2130969646};
   public static final int[] stateAttrIds = new int[]{2130968595, 2130968982, 2130969114, 2130969115, 2130969236, 2130969542, 2130969584, 2130969643, 2130969647, 2130969648};
}
