/*
 * Declares integer arrays of attribute ids as static constants. Next to some of them it declares
 * int constants that name positions inside those arrays. A caller passes one array where a list of
 * ids is wanted, then uses the matching ATTRS_NNN_INDEX_k constant to pick an entry of that array,
 * or of any result laid out in the same order. The class has no methods. Its only shared state is
 * the array contents, built once when the class is initialized. Every index constant here equals
 * the k in its own name, falls inside its array's bounds, and belongs only to the array whose
 * prefix it carries.
 */
package app.res;

/**
 * Attribute id arrays for styled attributes. Each array is followed by the
 * indices of the entries in it that are read.
 */
public final class ResourceIds {
    /**
     * This array has 29 entries and no index constants, so none of its positions has a name here.
     * The same id can sit at different positions in different arrays. For example, 2130968966 is
     * at position 12 here but at position 3 in ATTRS_011. A position number is only meaningful
     * together with the array it was taken from. The final modifier fixes only the array
     * reference: an element written by any caller is seen by every later reader.
     */
    public static final int[] ATTRS_001 = {2130968652, 2130968659, 2130968660, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968901, 2130968931, 2130968932, 2130968966, 2130969077, 2130969084, 2130969090, 2130969091, 2130969095, 2130969115, 2130969138, 2130969263, 2130969364, 2130969422, 2130969440, 2130969441, 2130969562, 2130969566, 2130969703, 2130969715};
    /**
     * This is a one-entry array, so 0 is its only valid position. The value 16842931 is also the
     * first entry of ATTRS_040, ATTRS_063 and ATTRS_094. Those are separate array objects, so a
     * change to one does not reach the others.
     */
    public static final int[] ATTRS_002 = {16842931};
    public static final int[] ATTRS_003 = {16843071};
    /**
     * This array has length zero, and no index constants follow it. Any element access on it
     * throws ArrayIndexOutOfBoundsException. A lookup driven by it yields nothing to read by
     * position.
     */
    public static final int[] ATTRS_004 = {};
    public static final int[] ATTRS_005 = {2130968652, 2130968659, 2130968795, 2130969077, 2130969566, 2130969715};
    public static final int[] ATTRS_006 = {2130968994, 2130969121};
    /**
     * The entries rise from 16842994 to 2130969517, and positions are counted in that listed
     * order. Inserting an id anywhere but the end would move every entry after it one place later.
     */
    public static final int[] ATTRS_007 = {16842994, 2130968717, 2130968718, 2130969252, 2130969253, 2130969359, 2130969515, 2130969517};
    /**
     * The contents match ATTRS_114 entry for entry, yet the two are distinct array objects built
     * by separate initializers. Equality of contents does not make them the same reference, so a
     * comparison with == between them is false.
     */
    public static final int[] ATTRS_008 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_009 = {16842960, 16843161};
    public static final int[] ATTRS_010 = {16843161, 16843849, 16843850, 16843851};
    /**
     * The eight entries are paired with the eight constants below it, covering positions 0 through
     * 7. For example, ATTRS_011[ATTRS_011_INDEX_3] is 2130968966. A new id placed before the end
     * shifts later positions, and those constants would then select different ids.
     */
    public static final int[] ATTRS_011 = {16842964, 16843919, 16844096, 2130968966, 2130968995, 2130969240, 2130969241, 2130969552};
    /**
     * Each of these is a static final int with a constant initializer, which makes it a
     * compile-time constant. The compiler copies the value into any class that reads it and does
     * not look it up at run time. Such classes must be recompiled after a change here to see the
     * new value. The constants can also serve as case labels in a switch.
     */
    public static final int ATTRS_011_INDEX_0 = 0;
    public static final int ATTRS_011_INDEX_1 = 1;
    public static final int ATTRS_011_INDEX_2 = 2;
    public static final int ATTRS_011_INDEX_3 = 3;
    public static final int ATTRS_011_INDEX_4 = 4;
    public static final int ATTRS_011_INDEX_5 = 5;
    public static final int ATTRS_011_INDEX_6 = 6;
    public static final int ATTRS_011_INDEX_7 = 7;
    /**
     * This four-entry array has no named positions. Its values climb 2130969546, 2130969547,
     * 2130969549, 2130969550, skipping 2130969548, which appears instead in ATTRS_073.
     */
    public static final int[] ATTRS_012 = {2130969546, 2130969547, 2130969549, 2130969550};
    /**
     * All three positions are named. For example, ATTRS_013[ATTRS_013_INDEX_2] is 2130969238, the
     * last entry.
     */
    public static final int[] ATTRS_013 = {2130969236, 2130969237, 2130969238};
    public static final int ATTRS_013_INDEX_0 = 0;
    public static final int ATTRS_013_INDEX_1 = 1;
    public static final int ATTRS_013_INDEX_2 = 2;
    public static final int[] ATTRS_014 = {16843033, 2130969536, 2130969701, 2130969702};
    public static final int[] ATTRS_015 = {16843074, 2130969694, 2130969695, 2130969696};
    public static final int[] ATTRS_016 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * This array has 21 entries and opens with 16842804, the same first entry as ATTRS_016,
     * ATTRS_026, ATTRS_079, ATTRS_124 and ATTRS_126. Its id 2130969055 sits at position 15 here
     * but at position 12 in ATTRS_121. For that reason ATTRS_121_INDEX_12 cannot be used to read
     * this array.
     */
    public static final int[] ATTRS_017 = {16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968945, 2130968946, 2130968947, 2130968948, 2130968950, 2130968951, 2130968952, 2130968953, 2130969024, 2130969055, 2130969064, 2130969165, 2130969243, 2130969615, 2130969670};
    /**
     * This long array has no index constants after it, so code using it must count positions
     * itself. Every entry after the insertion point moves if an id is added in the middle.
     */
    public static final int[] ATTRS_018 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968616, 2130968621, 2130968622, 2130968623, 2130968624, 2130968645, 2130968692, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968720, 2130968721, 2130968744, 2130968753, 2130968808, 2130968809, 2130968810, 2130968812, 2130968813, 2130968814, 2130968815, 2130968832, 2130968834, 2130968845, 2130968873, 2130968922, 2130968927, 2130968928, 2130968934, 2130968939, 2130968957, 2130968958, 2130968962, 2130968963, 2130968965, 2130969090, 2130969109, 2130969248, 2130969249, 2130969250, 2130969251, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969394, 2130969395, 2130969396, 2130969421, 2130969423, 2130969460, 2130969462, 2130969463, 2130969464, 2130969487, 2130969490, 2130969492, 2130969493, 2130969528, 2130969529, 2130969578, 2130969638, 2130969640, 2130969641, 2130969642, 2130969644, 2130969645, 2130969646, 2130969647, 2130969658, 2130969659, 2130969717, 2130969718, 2130969720, 2130969721, 2130969756, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781};
    /**
     * This array has twelve entries, and positions 0 through 11 are all named. For example,
     * ATTRS_019[ATTRS_019_INDEX_11] is 2130969755, the last entry.
     */
    public static final int[] ATTRS_019 = {2130968653, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130969092, 2130969093, 2130969306, 2130969372, 2130969754, 2130969755};
    public static final int ATTRS_019_INDEX_0 = 0;
    public static final int ATTRS_019_INDEX_1 = 1;
    public static final int ATTRS_019_INDEX_2 = 2;
    public static final int ATTRS_019_INDEX_3 = 3;
    public static final int ATTRS_019_INDEX_4 = 4;
    public static final int ATTRS_019_INDEX_5 = 5;
    public static final int ATTRS_019_INDEX_6 = 6;
    public static final int ATTRS_019_INDEX_7 = 7;
    public static final int ATTRS_019_INDEX_8 = 8;
    public static final int ATTRS_019_INDEX_9 = 9;
    public static final int ATTRS_019_INDEX_10 = 10;
    public static final int ATTRS_019_INDEX_11 = 11;
    /**
     * This array has nine entries, and the constants below name positions 1 through 8. Position 0,
     * holding 16843065, has no constant here. ATTRS_020[ATTRS_020_INDEX_8] is 2130969734.
     */
    public static final int[] ATTRS_020 = {16843065, 2130969082, 2130969116, 2130969319, 2130969507, 2130969509, 2130969729, 2130969732, 2130969734};
    public static final int ATTRS_020_INDEX_1 = 1;
    public static final int ATTRS_020_INDEX_2 = 2;
    public static final int ATTRS_020_INDEX_3 = 3;
    public static final int ATTRS_020_INDEX_4 = 4;
    public static final int ATTRS_020_INDEX_5 = 5;
    public static final int ATTRS_020_INDEX_6 = 6;
    public static final int ATTRS_020_INDEX_7 = 7;
    public static final int ATTRS_020_INDEX_8 = 8;
    /**
     * This array ends with 2130969386, 2130969388 and 2130969389 at positions 9, 10 and 11. The
     * same three ids sit at positions 13, 14 and 15 of ATTRS_023 and at 0, 1 and 2 of ATTRS_055.
     * An index from one of those arrays gives a different id if applied to another.
     */
    public static final int[] ATTRS_021 = {2130968661, 2130968966, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969085, 2130969363, 2130969386, 2130969388, 2130969389};
    public static final int[] ATTRS_022 = {16843072, 2130969132};
    /**
     * This array has 19 entries, and its constants name positions 0 through 17. Position 18,
     * holding 2130969503, is the one position without a constant. For example, ATTRS_023_INDEX_12
     * selects 2130969071.
     */
    public static final int[] ATTRS_023 = {16843039, 16843040, 16843840, 2130968661, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968681, 2130968682, 2130968683, 2130969071, 2130969386, 2130969388, 2130969389, 2130969392, 2130969500, 2130969503};
    public static final int ATTRS_023_INDEX_0 = 0;
    public static final int ATTRS_023_INDEX_1 = 1;
    public static final int ATTRS_023_INDEX_2 = 2;
    public static final int ATTRS_023_INDEX_3 = 3;
    public static final int ATTRS_023_INDEX_4 = 4;
    public static final int ATTRS_023_INDEX_5 = 5;
    public static final int ATTRS_023_INDEX_6 = 6;
    public static final int ATTRS_023_INDEX_7 = 7;
    public static final int ATTRS_023_INDEX_8 = 8;
    public static final int ATTRS_023_INDEX_9 = 9;
    public static final int ATTRS_023_INDEX_10 = 10;
    public static final int ATTRS_023_INDEX_11 = 11;
    public static final int ATTRS_023_INDEX_12 = 12;
    public static final int ATTRS_023_INDEX_13 = 13;
    public static final int ATTRS_023_INDEX_14 = 14;
    public static final int ATTRS_023_INDEX_15 = 15;
    public static final int ATTRS_023_INDEX_16 = 16;
    public static final int ATTRS_023_INDEX_17 = 17;
    /**
     * This array has one entry. Index 0 is the only valid position, and no constant names it.
     */
    public static final int[] ATTRS_024 = {2130968628};
    public static final int[] ATTRS_025 = {16843071, 16843072, 2130968724, 2130968725, 2130968726, 2130968728, 2130968729, 2130968730, 2130968864, 2130968865, 2130968867, 2130968868, 2130968870};
    /**
     * This array has 42 entries, so valid positions run from 0 to 41. The constants below name
     * every position except 2 (16842904) and 38 (2130969500). ATTRS_026[ATTRS_026_INDEX_39] is
     * 2130969503 and ATTRS_026[ATTRS_026_INDEX_41] is 2130969675.
     */
    public static final int[] ATTRS_026 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968747, 2130968748, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968769, 2130968770, 2130968771, 2130968773, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968982, 2130969083, 2130969096, 2130969101, 2130969475, 2130969500, 2130969503, 2130969511, 2130969660, 2130969675};
    public static final int ATTRS_026_INDEX_0 = 0;
    public static final int ATTRS_026_INDEX_1 = 1;
    public static final int ATTRS_026_INDEX_3 = 3;
    public static final int ATTRS_026_INDEX_4 = 4;
    public static final int ATTRS_026_INDEX_5 = 5;
    public static final int ATTRS_026_INDEX_6 = 6;
    public static final int ATTRS_026_INDEX_7 = 7;
    public static final int ATTRS_026_INDEX_8 = 8;
    public static final int ATTRS_026_INDEX_9 = 9;
    public static final int ATTRS_026_INDEX_10 = 10;
    public static final int ATTRS_026_INDEX_11 = 11;
    public static final int ATTRS_026_INDEX_12 = 12;
    public static final int ATTRS_026_INDEX_13 = 13;
    public static final int ATTRS_026_INDEX_14 = 14;
    public static final int ATTRS_026_INDEX_15 = 15;
    public static final int ATTRS_026_INDEX_16 = 16;
    public static final int ATTRS_026_INDEX_17 = 17;
    public static final int ATTRS_026_INDEX_18 = 18;
    public static final int ATTRS_026_INDEX_19 = 19;
    public static final int ATTRS_026_INDEX_20 = 20;
    public static final int ATTRS_026_INDEX_21 = 21;
    public static final int ATTRS_026_INDEX_22 = 22;
    public static final int ATTRS_026_INDEX_23 = 23;
    public static final int ATTRS_026_INDEX_24 = 24;
    public static final int ATTRS_026_INDEX_25 = 25;
    public static final int ATTRS_026_INDEX_26 = 26;
    public static final int ATTRS_026_INDEX_27 = 27;
    public static final int ATTRS_026_INDEX_28 = 28;
    public static final int ATTRS_026_INDEX_29 = 29;
    public static final int ATTRS_026_INDEX_30 = 30;
    public static final int ATTRS_026_INDEX_31 = 31;
    public static final int ATTRS_026_INDEX_32 = 32;
    public static final int ATTRS_026_INDEX_33 = 33;
    public static final int ATTRS_026_INDEX_34 = 34;
    public static final int ATTRS_026_INDEX_35 = 35;
    public static final int ATTRS_026_INDEX_36 = 36;
    public static final int ATTRS_026_INDEX_37 = 37;
    public static final int ATTRS_026_INDEX_39 = 39;
    public static final int ATTRS_026_INDEX_40 = 40;
    public static final int ATTRS_026_INDEX_41 = 41;
    /**
     * All seven positions are named. Ids 2130969494 and 2130969520 sit at positions 4 and 6 here,
     * but at positions 1 and 2 in ATTRS_070.
     */
    public static final int[] ATTRS_027 = {2130968746, 2130968765, 2130968766, 2130968767, 2130969494, 2130969518, 2130969520};
    public static final int ATTRS_027_INDEX_0 = 0;
    public static final int ATTRS_027_INDEX_1 = 1;
    public static final int ATTRS_027_INDEX_2 = 2;
    public static final int ATTRS_027_INDEX_3 = 3;
    public static final int ATTRS_027_INDEX_4 = 4;
    public static final int ATTRS_027_INDEX_5 = 5;
    public static final int ATTRS_027_INDEX_6 = 6;
    public static final int[] ATTRS_028 = {2130969117, 2130969119, 2130969120};
    /**
     * Both positions are named: index 0 selects 2130968784 and index 1 selects 2130968787.
     */
    public static final int[] ATTRS_029 = {2130968784, 2130968787};
    public static final int ATTRS_029_INDEX_0 = 0;
    public static final int ATTRS_029_INDEX_1 = 1;
    /**
     * All three positions are named. The id 2130969294 is at position 1 here (ATTRS_030_INDEX_1),
     * while ATTRS_100 holds it alone at position 0.
     */
    public static final int[] ATTRS_030 = {2130968785, 2130969294, 2130969496};
    public static final int ATTRS_030_INDEX_0 = 0;
    public static final int ATTRS_030_INDEX_1 = 1;
    public static final int ATTRS_030_INDEX_2 = 2;
    public static final int[] ATTRS_031 = {2130968799, 2130968800, 2130968801, 2130968871, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969011, 2130969066, 2130969309, 2130969482, 2130969484, 2130969553, 2130969703, 2130969705, 2130969706, 2130969716};
    public static final int[] ATTRS_032 = {2130969174, 2130969175};
    /**
     * This array is five entries long with no named positions. Its first entry, 16843173, also
     * leads ATTRS_053.
     */
    public static final int[] ATTRS_033 = {16843173, 16843551, 16844359, 2130968629, 2130969161};
    public static final int[] ATTRS_034 = {16843015, 2130968715, 2130968722, 2130968723};
    /**
     * This long array shares a long run of ids with ATTRS_036, ATTRS_038 and ATTRS_061, but each
     * array adds or drops a few of them. The same id therefore lands at different positions, and
     * none of these arrays has index constants.
     */
    public static final int[] ATTRS_035 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968635, 2130968670, 2130968671, 2130968672, 2130968742, 2130968853, 2130968854, 2130968944, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969234, 2130969239, 2130969353, 2130969354, 2130969402, 2130969410, 2130969415, 2130969454, 2130969455, 2130969456, 2130969737, 2130969739, 2130969741, 2130969762};
    /**
     * This array shares most of its run with ATTRS_035, but it has extra entries near the front,
     * for example 16842965 through 16842969. As a result, ids found in both arrays sit later here
     * than there.
     */
    public static final int[] ATTRS_036 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968670, 2130968671, 2130968672, 2130968742, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968850, 2130968853, 2130968854, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969168, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969234, 2130969235, 2130969239};
    public static final int[] ATTRS_037 = {2130968856, 2130969414};
    /**
     * This array differs from ATTRS_035 in a few places. It holds 16843189, 16843190, 2130968849
     * and 2130968920, which ATTRS_035 does not. It lacks 2130969194 and 2130969217, which
     * ATTRS_035 has. From the first such difference on, positions in the two arrays stop matching.
     */
    public static final int[] ATTRS_038 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968635, 2130968670, 2130968671, 2130968672, 2130968742, 2130968849, 2130968853, 2130968854, 2130968920, 2130968944, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969218, 2130969219, 2130969220, 2130969221, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969234, 2130969239, 2130969353, 2130969354, 2130969402, 2130969410, 2130969415, 2130969456, 2130969739, 2130969741};
    public static final int[] ATTRS_039 = {2130969160, 2130969551};
    public static final int[] ATTRS_040 = {16842931, 2130969171, 2130969172, 2130969173, 2130969222, 2130969232, 2130969233};
    public static final int[] ATTRS_041 = {2130968643, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968902, 2130968903, 2130968904, 2130969315};
    public static final int[] ATTRS_042 = {2130968641, 2130968642, 2130968669, 2130968807, 2130968949, 2130969070, 2130969527, 2130969682};
    public static final int[] ATTRS_043 = {2130968966};
    public static final int[] ATTRS_044 = {2130968798, 2130968966, 2130969005, 2130969083, 2130969511, 2130969516};
    public static final int[] ATTRS_045 = {2130968673, 2130968674};
    public static final int ATTRS_045_INDEX_0 = 0;
    public static final int ATTRS_045_INDEX_1 = 1;
    /**
     * This array has 17 entries. The constants below name positions 0 through 12, 15 and 16.
     * Positions 13 and 14 hold 2130969500 and 2130969503, with no constants.
     * ATTRS_046[ATTRS_046_INDEX_4] is 2130968966 and ATTRS_046[ATTRS_046_INDEX_16] is 2130969750.
     */
    public static final int[] ATTRS_046 = {16842766, 2130968661, 2130968662, 2130968691, 2130968966, 2130968982, 2130969017, 2130969018, 2130969083, 2130969094, 2130969308, 2130969439, 2130969475, 2130969500, 2130969503, 2130969511, 2130969750};
    public static final int ATTRS_046_INDEX_0 = 0;
    public static final int ATTRS_046_INDEX_1 = 1;
    public static final int ATTRS_046_INDEX_2 = 2;
    public static final int ATTRS_046_INDEX_3 = 3;
    public static final int ATTRS_046_INDEX_4 = 4;
    public static final int ATTRS_046_INDEX_5 = 5;
    public static final int ATTRS_046_INDEX_6 = 6;
    public static final int ATTRS_046_INDEX_7 = 7;
    public static final int ATTRS_046_INDEX_8 = 8;
    public static final int ATTRS_046_INDEX_9 = 9;
    public static final int ATTRS_046_INDEX_10 = 10;
    public static final int ATTRS_046_INDEX_11 = 11;
    public static final int ATTRS_046_INDEX_12 = 12;
    public static final int ATTRS_046_INDEX_15 = 15;
    public static final int ATTRS_046_INDEX_16 = 16;
    /**
     * This array holds 2130968673 alone, at position 0. That id is also position 0 of ATTRS_045,
     * so ATTRS_047_INDEX_0 and ATTRS_045_INDEX_0 happen to select the same id in their own arrays.
     */
    public static final int[] ATTRS_047 = {2130968673};
    public static final int ATTRS_047_INDEX_0 = 0;
    /**
     * Index 0 selects 2130969149 and index 1 selects 2130969244.
     */
    public static final int[] ATTRS_048 = {2130969149, 2130969244};
    public static final int ATTRS_048_INDEX_0 = 0;
    public static final int ATTRS_048_INDEX_1 = 1;
    public static final int[] ATTRS_049 = {2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062};
    public static final int[] ATTRS_050 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969054, 2130969063, 2130969064, 2130969065, 2130969746};
    /**
     * All three positions are named. ATTRS_051[ATTRS_051_INDEX_2] is 2130969067, the only id here
     * above the 16843264 entry.
     */
    public static final int[] ATTRS_051 = {16843017, 16843264, 2130969067};
    public static final int ATTRS_051_INDEX_0 = 0;
    public static final int ATTRS_051_INDEX_1 = 1;
    public static final int ATTRS_051_INDEX_2 = 2;
    public static final int[] ATTRS_052 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_053 = {16843173, 16844052};
    public static final int[] ATTRS_054 = {2130968633, 2130968684, 2130968709, 2130968872, 2130968892, 2130969110, 2130969111, 2130969112, 2130969113, 2130969384, 2130969477, 2130969478, 2130969479, 2130969764};
    public static final int[] ATTRS_055 = {2130969386, 2130969388, 2130969389, 2130969392};
    public static final int[] ATTRS_056 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968894, 2130969069, 2130969353, 2130969355, 2130969737, 2130969739, 2130969741};
    public static final int[] ATTRS_057 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968894, 2130969069, 2130969353, 2130969355, 2130969739, 2130969741, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770};
    public static final int[] ATTRS_058 = {2130968894, 2130968944, 2130969069, 2130969158, 2130969355, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407, 2130969521, 2130969739};
    public static final int[] ATTRS_059 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968894, 2130969069, 2130969353, 2130969355, 2130969739, 2130969741, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769};
    public static final int[] ATTRS_060 = {2130969069, 2130969355, 2130969356, 2130969357, 2130969374, 2130969376, 2130969377, 2130969743, 2130969744, 2130969745, 2130969758, 2130969759, 2130969760};
    /**
     * This array has no named positions. It shares a long stretch with ATTRS_035 but ends with its
     * own four ids, 2130969307 through 2130969322.
     */
    public static final int[] ATTRS_061 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968670, 2130968671, 2130968672, 2130968742, 2130968853, 2130968854, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969234, 2130969239, 2130969307, 2130969311, 2130969318, 2130969322};
    public static final int[] ATTRS_062 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968932, 2130968937, 2130969312, 2130969510};
    public static final int[] ATTRS_063 = {16842931, 16842996, 16842997, 16843137};
    /**
     * Index 0 selects 2130969114 and index 1 selects 2130969118.
     */
    public static final int[] ATTRS_064 = {2130969114, 2130969118};
    public static final int ATTRS_064_INDEX_0 = 0;
    public static final int ATTRS_064_INDEX_1 = 1;
    public static final int[] ATTRS_065 = {16843436, 16843437};
    /**
     * All four positions are named. ATTRS_066[ATTRS_066_INDEX_3] is 2130968657.
     */
    public static final int[] ATTRS_066 = {2130968654, 2130968655, 2130968656, 2130968657};
    public static final int ATTRS_066_INDEX_0 = 0;
    public static final int ATTRS_066_INDEX_1 = 1;
    public static final int ATTRS_066_INDEX_2 = 2;
    public static final int ATTRS_066_INDEX_3 = 3;
    public static final int[] ATTRS_067 = {2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271};
    /**
     * This array has one entry, named by ATTRS_068_INDEX_0. The id 16843296 also appears at
     * position 2 of ATTRS_106.
     */
    public static final int[] ATTRS_068 = {16843296};
    public static final int ATTRS_068_INDEX_0 = 0;
    /**
     * This array has 21 entries. The constants below name positions 0 through 16, plus 19 and 20.
     * Positions 17 and 18 hold 2130969500 and 2130969503, with no constants.
     * ATTRS_069[ATTRS_069_INDEX_9] is 2130968966 and ATTRS_069[ATTRS_069_INDEX_20] is 2130969555.
     */
    public static final int[] ATTRS_069 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968880, 2130968966, 2130969095, 2130969097, 2130969098, 2130969099, 2130969102, 2130969103, 2130969475, 2130969500, 2130969503, 2130969554, 2130969555};
    public static final int ATTRS_069_INDEX_0 = 0;
    public static final int ATTRS_069_INDEX_1 = 1;
    public static final int ATTRS_069_INDEX_2 = 2;
    public static final int ATTRS_069_INDEX_3 = 3;
    public static final int ATTRS_069_INDEX_4 = 4;
    public static final int ATTRS_069_INDEX_5 = 5;
    public static final int ATTRS_069_INDEX_6 = 6;
    public static final int ATTRS_069_INDEX_7 = 7;
    public static final int ATTRS_069_INDEX_8 = 8;
    public static final int ATTRS_069_INDEX_9 = 9;
    public static final int ATTRS_069_INDEX_10 = 10;
    public static final int ATTRS_069_INDEX_11 = 11;
    public static final int ATTRS_069_INDEX_12 = 12;
    public static final int ATTRS_069_INDEX_13 = 13;
    public static final int ATTRS_069_INDEX_14 = 14;
    public static final int ATTRS_069_INDEX_15 = 15;
    public static final int ATTRS_069_INDEX_16 = 16;
    public static final int ATTRS_069_INDEX_19 = 19;
    public static final int ATTRS_069_INDEX_20 = 20;
    /**
     * All three positions are named. The last two ids also appear in ATTRS_027, but at positions 4
     * and 6 there.
     */
    public static final int[] ATTRS_070 = {2130968745, 2130969494, 2130969520};
    public static final int ATTRS_070_INDEX_0 = 0;
    public static final int ATTRS_070_INDEX_1 = 1;
    public static final int ATTRS_070_INDEX_2 = 2;
    /**
     * This array has ten entries. The constants below name positions 1 to 4 and 6 to 9. Position 0
     * (16843277) and position 5 (2130969370) have no constants. ATTRS_071[ATTRS_071_INDEX_6] is
     * 2130969461.
     */
    public static final int[] ATTRS_071 = {16843277, 2130968907, 2130968908, 2130968909, 2130968910, 2130969370, 2130969461, 2130969782, 2130969783, 2130969784};
    public static final int ATTRS_071_INDEX_1 = 1;
    public static final int ATTRS_071_INDEX_2 = 2;
    public static final int ATTRS_071_INDEX_3 = 3;
    public static final int ATTRS_071_INDEX_4 = 4;
    public static final int ATTRS_071_INDEX_6 = 6;
    public static final int ATTRS_071_INDEX_7 = 7;
    public static final int ATTRS_071_INDEX_8 = 8;
    public static final int ATTRS_071_INDEX_9 = 9;
    /**
     * All ten positions are named. ATTRS_072[ATTRS_072_INDEX_4] is 2130969130, the first id after
     * the four entries from 16843191 to 16843194. ATTRS_072_INDEX_9 selects 2130969155.
     */
    public static final int[] ATTRS_072 = {16843191, 16843192, 16843193, 16843194, 2130969130, 2130969142, 2130969143, 2130969150, 2130969151, 2130969155};
    public static final int ATTRS_072_INDEX_0 = 0;
    public static final int ATTRS_072_INDEX_1 = 1;
    public static final int ATTRS_072_INDEX_2 = 2;
    public static final int ATTRS_072_INDEX_3 = 3;
    public static final int ATTRS_072_INDEX_4 = 4;
    public static final int ATTRS_072_INDEX_5 = 5;
    public static final int ATTRS_072_INDEX_6 = 6;
    public static final int ATTRS_072_INDEX_7 = 7;
    public static final int ATTRS_072_INDEX_8 = 8;
    public static final int ATTRS_072_INDEX_9 = 9;
    public static final int[] ATTRS_073 = {16843237, 2130968727, 2130968747, 2130968749, 2130968750, 2130968751, 2130969475, 2130969500, 2130969503, 2130969548, 2130969554, 2130969555};
    /**
     * The contents are identical to ATTRS_076, and each array carries its own pair of index
     * constants with the same values. Index 1 selects 2130969751, which ATTRS_118 also holds
     * alone.
     */
    public static final int[] ATTRS_074 = {2130968722, 2130969751};
    public static final int ATTRS_074_INDEX_0 = 0;
    public static final int ATTRS_074_INDEX_1 = 1;
    public static final int[] ATTRS_075 = {2130968933, 2130968935, 2130968936, 2130968938};
    public static final int[] ATTRS_076 = {2130968722, 2130969751};
    public static final int ATTRS_076_INDEX_0 = 0;
    public static final int ATTRS_076_INDEX_1 = 1;
    /**
     * Both positions are named: index 0 selects 2130969500 and index 1 selects 2130969503. Several
     * other arrays hold this same adjacent pair, for example at positions 55 and 56 of ATTRS_123.
     */
    public static final int[] ATTRS_077 = {2130969500, 2130969503};
    public static final int ATTRS_077_INDEX_0 = 0;
    public static final int ATTRS_077_INDEX_1 = 1;
    /**
     * This array matches ATTRS_079 except at position 0. Here position 0 is 16843958, while
     * ATTRS_079 has 16842804. INDEX_1 and INDEX_2 therefore select the same ids, 16844159 and
     * 2130969243, in both arrays, but INDEX_0 does not.
     */
    public static final int[] ATTRS_078 = {16843958, 16844159, 2130969243};
    public static final int ATTRS_078_INDEX_0 = 0;
    public static final int ATTRS_078_INDEX_1 = 1;
    public static final int ATTRS_078_INDEX_2 = 2;
    public static final int[] ATTRS_079 = {16842804, 16844159, 2130969243};
    public static final int ATTRS_079_INDEX_0 = 0;
    public static final int ATTRS_079_INDEX_1 = 1;
    public static final int ATTRS_079_INDEX_2 = 2;
    public static final int[] ATTRS_080 = {2130968786, 2130969159};
    /**
     * All three positions are named. ATTRS_081[ATTRS_081_INDEX_0] is 2130969363, which is also
     * position 8 of ATTRS_021.
     */
    public static final int[] ATTRS_081 = {2130969363, 2130969563, 2130969704};
    public static final int ATTRS_081_INDEX_0 = 0;
    public static final int ATTRS_081_INDEX_1 = 1;
    public static final int ATTRS_081_INDEX_2 = 2;
    public static final int[] ATTRS_082 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTRS_083 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968613, 2130968615, 2130968632, 2130968857, 2130969102, 2130969103, 2130969373, 2130969508, 2130969723};
    public static final int[] ATTRS_084 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969438, 2130969556};
    public static final int[] ATTRS_085 = {2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329};
    public static final int[] ATTRS_086 = {2130968634, 2130968635, 2130968944, 2130969352, 2130969354, 2130969402, 2130969454, 2130969455, 2130969456, 2130969739};
    public static final int[] ATTRS_087 = {2130969375, 2130969378};
    public static final int[] ATTRS_088 = {2130968638, 2130968893, 2130969168, 2130969330, 2130969353, 2130969512};
    public static final int[] ATTRS_089 = {2130968912, 2130969169};
    public static final int[] ATTRS_090 = {2130969612, 2130969613, 2130969614};
    public static final int[] ATTRS_091 = {16843093, 16843097, 16843173, 2130969265, 2130969500};
    public static final int[] ATTRS_092 = {2130968661, 2130968966, 2130969128, 2130969129, 2130969134, 2130969135, 2130969139, 2130969140, 2130969141, 2130969153, 2130969154, 2130969155, 2130969164, 2130969313};
    public static final int[] ATTRS_093 = {2130969076, 2130969137, 2130969314};
    public static final int[] ATTRS_094 = {16842931, 16842964, 16842973, 16843039, 2130968694, 2130968935, 2130968936, 2130968955, 2130968966, 2130969076, 2130969129, 2130969131, 2130969133, 2130969134, 2130969135, 2130969136, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969152, 2130969155, 2130969156, 2130969313, 2130969500, 2130969503, 2130969557, 2130969558, 2130969559, 2130969560, 2130969724};
    public static final int[] ATTRS_095 = {2130968783, 2130969610};
    public static final int[] ATTRS_096 = {2130968644, 2130968940, 2130968941, 2130968942, 2130969242, 2130969303, 2130969310, 2130969358, 2130969368, 2130969380, 2130969476, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969725, 2130969726, 2130969727};
    public static final int[] ATTRS_097 = {16843126, 16843465, 2130969383};
    public static final int[] ATTRS_098 = {2130969545};
    public static final int[] ATTRS_099 = {16842972, 16843551, 2130969210, 2130969353, 2130969762};
    /**
     * This array has one entry, named by ATTRS_100_INDEX_0, holding the same id as ATTRS_030
     * position 1.
     */
    public static final int[] ATTRS_100 = {2130969294};
    public static final int ATTRS_100_INDEX_0 = 0;
    public static final int[] ATTRS_101 = {2130969320, 2130969753};
    public static final int[] ATTRS_102 = {2130969385, 2130969391};
    public static final int[] ATTRS_103 = {16842948, 16842987, 16842993, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969170, 2130969474, 2130969526, 2130969537};
    public static final int[] ATTRS_104 = {2130969123};
    /**
     * This array has one entry, named by ATTRS_105_INDEX_0.
     */
    public static final int[] ATTRS_105 = {2130968680};
    public static final int ATTRS_105_INDEX_0 = 0;
    public static final int[] ATTRS_106 = {16842970, 16843039, 16843296, 16843364, 2130968788, 2130968848, 2130968914, 2130969072, 2130969104, 2130969167, 2130969457, 2130969458, 2130969485, 2130969486, 2130969561, 2130969570, 2130969763};
    /**
     * All ten positions are named. The values skip 2130968880, so ATTRS_107[ATTRS_107_INDEX_5] is
     * 2130968881, not 2130968880.
     */
    public static final int[] ATTRS_107 = {2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885};
    public static final int ATTRS_107_INDEX_0 = 0;
    public static final int ATTRS_107_INDEX_1 = 1;
    public static final int ATTRS_107_INDEX_2 = 2;
    public static final int ATTRS_107_INDEX_3 = 3;
    public static final int ATTRS_107_INDEX_4 = 4;
    public static final int ATTRS_107_INDEX_5 = 5;
    public static final int ATTRS_107_INDEX_6 = 6;
    public static final int ATTRS_107_INDEX_7 = 7;
    public static final int ATTRS_107_INDEX_8 = 8;
    public static final int ATTRS_107_INDEX_9 = 9;
    public static final int[] ATTRS_108 = {2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130969500, 2130969503, 2130969554, 2130969555};
    public static final int[] ATTRS_109 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969074, 2130969075, 2130969162, 2130969163, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969691, 2130969692, 2130969693, 2130969697, 2130969729, 2130969730, 2130969731, 2130969733};
    public static final int[] ATTRS_110 = {2130969523, 2130969524, 2130969525};
    /**
     * All eight positions are named. ATTRS_111[ATTRS_111_INDEX_6] is 2130968966 and
     * ATTRS_111[ATTRS_111_INDEX_0] is 16843039.
     */
    public static final int[] ATTRS_111 = {16843039, 2130968614, 2130968636, 2130968658, 2130968661, 2130968662, 2130968966, 2130969304};
    public static final int ATTRS_111_INDEX_0 = 0;
    public static final int ATTRS_111_INDEX_1 = 1;
    public static final int ATTRS_111_INDEX_2 = 2;
    public static final int ATTRS_111_INDEX_3 = 3;
    public static final int ATTRS_111_INDEX_4 = 4;
    public static final int ATTRS_111_INDEX_5 = 5;
    public static final int ATTRS_111_INDEX_6 = 6;
    public static final int ATTRS_111_INDEX_7 = 7;
    public static final int[] ATTRS_112 = {16842930, 16843126, 16843131, 16843362, 2130969422};
    public static final int[] ATTRS_113 = {16842960, 2130968855};
    /**
     * The contents match ATTRS_008 exactly. Because it is a separate object, an element written
     * into either array leaves the other unchanged.
     */
    public static final int[] ATTRS_114 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * This one-entry array holds 16843161, the same id that is position 0 of ATTRS_010 and
     * position 1 of ATTRS_009.
     */
    public static final int[] ATTRS_115 = {16843161};
    public static final int[] ATTRS_116 = {2130968915};
    public static final int[] ATTRS_117 = {16843044, 16843045, 16843074, 2130969514, 2130969530, 2130969574, 2130969575, 2130969579, 2130969688, 2130969689, 2130969690, 2130969728, 2130969735, 2130969736};
    /**
     * This one-entry array holds 2130969751, the same id found at position 1 of ATTRS_074 and
     * ATTRS_076.
     */
    public static final int[] ATTRS_118 = {2130969751};
    public static final int[] ATTRS_119 = {16842754, 16842994, 16843087};
    /**
     * This array has 26 entries, and all positions 0 through 25 are named. Positions 0 to 21 run
     * without gaps from 2130969582 to 2130969603. After that the values skip 2130969604 and
     * 2130969606, so ATTRS_120[ATTRS_120_INDEX_22] is 2130969605 and ATTRS_120[ATTRS_120_INDEX_25]
     * is 2130969609.
     */
    public static final int[] ATTRS_120 = {2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969605, 2130969607, 2130969608, 2130969609};
    public static final int ATTRS_120_INDEX_0 = 0;
    public static final int ATTRS_120_INDEX_1 = 1;
    public static final int ATTRS_120_INDEX_2 = 2;
    public static final int ATTRS_120_INDEX_3 = 3;
    public static final int ATTRS_120_INDEX_4 = 4;
    public static final int ATTRS_120_INDEX_5 = 5;
    public static final int ATTRS_120_INDEX_6 = 6;
    public static final int ATTRS_120_INDEX_7 = 7;
    public static final int ATTRS_120_INDEX_8 = 8;
    public static final int ATTRS_120_INDEX_9 = 9;
    public static final int ATTRS_120_INDEX_10 = 10;
    public static final int ATTRS_120_INDEX_11 = 11;
    public static final int ATTRS_120_INDEX_12 = 12;
    public static final int ATTRS_120_INDEX_13 = 13;
    public static final int ATTRS_120_INDEX_14 = 14;
    public static final int ATTRS_120_INDEX_15 = 15;
    public static final int ATTRS_120_INDEX_16 = 16;
    public static final int ATTRS_120_INDEX_17 = 17;
    public static final int ATTRS_120_INDEX_18 = 18;
    public static final int ATTRS_120_INDEX_19 = 19;
    public static final int ATTRS_120_INDEX_20 = 20;
    public static final int ATTRS_120_INDEX_21 = 21;
    public static final int ATTRS_120_INDEX_22 = 22;
    public static final int ATTRS_120_INDEX_23 = 23;
    public static final int ATTRS_120_INDEX_24 = 24;
    public static final int ATTRS_120_INDEX_25 = 25;
    /**
     * This array has 16 entries. The constants below name positions 0 through 10, 12 and 14.
     * Position 11 (16844165), position 13 (2130969064) and position 15 (2130969670) have no
     * constants. ATTRS_121[ATTRS_121_INDEX_12] is 2130969055 and ATTRS_121[ATTRS_121_INDEX_14] is
     * 2130969615.
     */
    public static final int[] ATTRS_121 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969055, 2130969064, 2130969615, 2130969670};
    public static final int ATTRS_121_INDEX_0 = 0;
    public static final int ATTRS_121_INDEX_1 = 1;
    public static final int ATTRS_121_INDEX_2 = 2;
    public static final int ATTRS_121_INDEX_3 = 3;
    public static final int ATTRS_121_INDEX_4 = 4;
    public static final int ATTRS_121_INDEX_5 = 5;
    public static final int ATTRS_121_INDEX_6 = 6;
    public static final int ATTRS_121_INDEX_7 = 7;
    public static final int ATTRS_121_INDEX_8 = 8;
    public static final int ATTRS_121_INDEX_9 = 9;
    public static final int ATTRS_121_INDEX_10 = 10;
    public static final int ATTRS_121_INDEX_12 = 12;
    public static final int ATTRS_121_INDEX_14 = 14;
    /**
     * This array has one entry, named by ATTRS_122_INDEX_0.
     */
    public static final int[] ATTRS_122 = {2130969665};
    public static final int ATTRS_122_INDEX_0 = 0;
    /**
     * This array has 65 entries, so valid positions run from 0 to 64. The constants below name all
     * of them except 55 and 56, which hold 2130969500 and 2130969503.
     * ATTRS_123[ATTRS_123_INDEX_57] is 2130969540 and ATTRS_123[ATTRS_123_INDEX_64] is 2130969569,
     * the last entry.
     */
    public static final int[] ATTRS_123 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968996, 2130969078, 2130969079, 2130969080, 2130969081, 2130969086, 2130969087, 2130969088, 2130969089, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969411, 2130969412, 2130969413, 2130969435, 2130969436, 2130969437, 2130969500, 2130969503, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969567, 2130969568, 2130969569};
    public static final int ATTRS_123_INDEX_0 = 0;
    public static final int ATTRS_123_INDEX_1 = 1;
    public static final int ATTRS_123_INDEX_2 = 2;
    public static final int ATTRS_123_INDEX_3 = 3;
    public static final int ATTRS_123_INDEX_4 = 4;
    public static final int ATTRS_123_INDEX_5 = 5;
    public static final int ATTRS_123_INDEX_6 = 6;
    public static final int ATTRS_123_INDEX_7 = 7;
    public static final int ATTRS_123_INDEX_8 = 8;
    public static final int ATTRS_123_INDEX_9 = 9;
    public static final int ATTRS_123_INDEX_10 = 10;
    public static final int ATTRS_123_INDEX_11 = 11;
    public static final int ATTRS_123_INDEX_12 = 12;
    public static final int ATTRS_123_INDEX_13 = 13;
    public static final int ATTRS_123_INDEX_14 = 14;
    public static final int ATTRS_123_INDEX_15 = 15;
    public static final int ATTRS_123_INDEX_16 = 16;
    public static final int ATTRS_123_INDEX_17 = 17;
    public static final int ATTRS_123_INDEX_18 = 18;
    public static final int ATTRS_123_INDEX_19 = 19;
    public static final int ATTRS_123_INDEX_20 = 20;
    public static final int ATTRS_123_INDEX_21 = 21;
    public static final int ATTRS_123_INDEX_22 = 22;
    public static final int ATTRS_123_INDEX_23 = 23;
    public static final int ATTRS_123_INDEX_24 = 24;
    public static final int ATTRS_123_INDEX_25 = 25;
    public static final int ATTRS_123_INDEX_26 = 26;
    public static final int ATTRS_123_INDEX_27 = 27;
    public static final int ATTRS_123_INDEX_28 = 28;
    public static final int ATTRS_123_INDEX_29 = 29;
    public static final int ATTRS_123_INDEX_30 = 30;
    public static final int ATTRS_123_INDEX_31 = 31;
    public static final int ATTRS_123_INDEX_32 = 32;
    public static final int ATTRS_123_INDEX_33 = 33;
    public static final int ATTRS_123_INDEX_34 = 34;
    public static final int ATTRS_123_INDEX_35 = 35;
    public static final int ATTRS_123_INDEX_36 = 36;
    public static final int ATTRS_123_INDEX_37 = 37;
    public static final int ATTRS_123_INDEX_38 = 38;
    public static final int ATTRS_123_INDEX_39 = 39;
    public static final int ATTRS_123_INDEX_40 = 40;
    public static final int ATTRS_123_INDEX_41 = 41;
    public static final int ATTRS_123_INDEX_42 = 42;
    public static final int ATTRS_123_INDEX_43 = 43;
    public static final int ATTRS_123_INDEX_44 = 44;
    public static final int ATTRS_123_INDEX_45 = 45;
    public static final int ATTRS_123_INDEX_46 = 46;
    public static final int ATTRS_123_INDEX_47 = 47;
    public static final int ATTRS_123_INDEX_48 = 48;
    public static final int ATTRS_123_INDEX_49 = 49;
    public static final int ATTRS_123_INDEX_50 = 50;
    public static final int ATTRS_123_INDEX_51 = 51;
    public static final int ATTRS_123_INDEX_52 = 52;
    public static final int ATTRS_123_INDEX_53 = 53;
    public static final int ATTRS_123_INDEX_54 = 54;
    public static final int ATTRS_123_INDEX_57 = 57;
    public static final int ATTRS_123_INDEX_58 = 58;
    public static final int ATTRS_123_INDEX_59 = 59;
    public static final int ATTRS_123_INDEX_60 = 60;
    public static final int ATTRS_123_INDEX_61 = 61;
    public static final int ATTRS_123_INDEX_62 = 62;
    public static final int ATTRS_123_INDEX_63 = 63;
    public static final int ATTRS_123_INDEX_64 = 64;
    /**
     * All three positions are named. Position 0 holds 16842804, matching position 0 of ATTRS_079.
     * Positions 1 and 2 hold 2130968980 and 2130968981.
     */
    public static final int[] ATTRS_124 = {16842804, 2130968980, 2130968981};
    public static final int ATTRS_124_INDEX_0 = 0;
    public static final int ATTRS_124_INDEX_1 = 1;
    public static final int ATTRS_124_INDEX_2 = 2;
    /**
     * This array has thirty entries and no named positions. Its run from 2130968858 to 2130968863
     * also appears at positions 3 to 8 of ATTRS_001, but here it sits at positions 5 to 10.
     */
    public static final int[] ATTRS_125 = {16842927, 16843072, 2130968716, 2130968796, 2130968797, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130969263, 2130969264, 2130969305, 2130969313, 2130969361, 2130969362, 2130969422, 2130969562, 2130969564, 2130969565, 2130969703, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714};
    public static final int[] ATTRS_126 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661};
    public static final int[] ATTRS_127 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969737};
    public static final int[] ATTRS_128 = {16842960, 2130968651, 2130968851, 2130968852, 2130968960, 2130969169, 2130969350, 2130969402, 2130969538, 2130969738, 2130969740};
    public static final int[] ATTRS_129 = {2130968855, 2130969470, 2130969471, 2130969472, 2130969473};
    public static final int[] ATTRS_130 = {16842752, 16842970, 2130969387, 2130969390, 2130969680};
    public static final int[] ATTRS_131 = {16842964, 2130968661, 2130968662};
    /**
     * This one-entry array holds 16842948. The same id is position 0 of ATTRS_035, ATTRS_036,
     * ATTRS_038, ATTRS_061 and ATTRS_103, and position 1 of ATTRS_062.
     */
    public static final int[] ATTRS_132 = {16842948};
    /**
     * This is the last array. It has three entries and no named positions. Its first id, 16842960,
     * is shared with ATTRS_009, ATTRS_113 and ATTRS_128, among others. Its second, 16842994, is
     * also position 0 of ATTRS_007.
     */
    public static final int[] ATTRS_133 = {16842960, 16842994, 16842995};
}
