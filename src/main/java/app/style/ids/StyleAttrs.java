/*
 * Holds 347 int index constants and 142 int arrays, all declared blank final and given their
 * values by one static initializer; the class has no methods. The first read of any field
 * initializes the class, which runs the whole block once: every index assignment first, then every
 * array allocation. No statement in the block reads another field, so reordering the statements
 * would not change any value. The index values run from 0 to 71 and make sense only as positions
 * into the arrays. No field records which array a given index belongs to, so that pairing rests
 * entirely with the code that reads them.
 */
package app.style.ids;

/**
 * Styleable attribute tables: arrays of attribute resource ids and the
 * attribute index constants that go with them.
 */
public abstract class StyleAttrs {
    /**
     * Each INDEX_ field is a blank final: it has no initializer here and gets its single value in
     * the static block. Because of that it is not a compile-time constant. javac does not copy its
     * value into other classes, and it cannot serve as a case label in a switch, so callers must
     * compare with if/else instead. In return, changing a number in the static block reaches every
     * caller without recompiling them. Removing a field's assignment, or assigning it twice, is a
     * compile error.
     */
    public static final int INDEX_1;
    /**
     * The values are not unique keys. INDEX_2 and INDEX_7 both receive 36, and INDEX_6, INDEX_21,
     * INDEX_26 and INDEX_27 all receive 0. Two names with the same number may therefore be meant
     * for different arrays, and looking up a name from its value would be ambiguous.
     */
    public static final int INDEX_2;
    public static final int INDEX_3;
    public static final int INDEX_4;
    public static final int INDEX_5;
    public static final int INDEX_6;
    public static final int INDEX_7;
    public static final int INDEX_8;
    public static final int INDEX_9;
    public static final int INDEX_10;
    public static final int INDEX_11;
    public static final int INDEX_12;
    public static final int INDEX_13;
    public static final int INDEX_14;
    public static final int INDEX_15;
    public static final int INDEX_16;
    public static final int INDEX_17;
    public static final int INDEX_18;
    public static final int INDEX_19;
    public static final int INDEX_20;
    public static final int INDEX_21;
    public static final int INDEX_22;
    public static final int INDEX_23;
    public static final int INDEX_24;
    public static final int INDEX_25;
    public static final int INDEX_26;
    public static final int INDEX_27;
    public static final int INDEX_28;
    public static final int INDEX_29;
    public static final int INDEX_30;
    public static final int INDEX_31;
    public static final int INDEX_32;
    public static final int INDEX_33;
    public static final int INDEX_34;
    public static final int INDEX_35;
    public static final int INDEX_36;
    public static final int INDEX_37;
    public static final int INDEX_38;
    public static final int INDEX_39;
    public static final int INDEX_40;
    public static final int INDEX_41;
    public static final int INDEX_42;
    public static final int INDEX_43;
    public static final int INDEX_44;
    public static final int INDEX_45;
    public static final int INDEX_46;
    public static final int INDEX_47;
    public static final int INDEX_48;
    public static final int INDEX_49;
    public static final int INDEX_50;
    public static final int INDEX_51;
    public static final int INDEX_52;
    public static final int INDEX_53;
    public static final int INDEX_54;
    public static final int INDEX_55;
    public static final int INDEX_56;
    public static final int INDEX_57;
    public static final int INDEX_58;
    public static final int INDEX_59;
    public static final int INDEX_60;
    public static final int INDEX_61;
    public static final int INDEX_62;
    public static final int INDEX_63;
    public static final int INDEX_64;
    public static final int INDEX_65;
    public static final int INDEX_66;
    public static final int INDEX_67;
    public static final int INDEX_68;
    public static final int INDEX_69;
    public static final int INDEX_70;
    public static final int INDEX_71;
    public static final int INDEX_72;
    public static final int INDEX_73;
    public static final int INDEX_74;
    public static final int INDEX_75;
    public static final int INDEX_76;
    public static final int INDEX_77;
    public static final int INDEX_78;
    public static final int INDEX_79;
    public static final int INDEX_80;
    public static final int INDEX_81;
    public static final int INDEX_82;
    public static final int INDEX_83;
    public static final int INDEX_84;
    public static final int INDEX_85;
    public static final int INDEX_86;
    public static final int INDEX_87;
    public static final int INDEX_88;
    public static final int INDEX_89;
    public static final int INDEX_90;
    public static final int INDEX_91;
    public static final int INDEX_92;
    public static final int INDEX_93;
    public static final int INDEX_94;
    public static final int INDEX_95;
    public static final int INDEX_96;
    public static final int INDEX_97;
    public static final int INDEX_98;
    public static final int INDEX_99;
    public static final int INDEX_100;
    public static final int INDEX_101;
    public static final int INDEX_102;
    public static final int INDEX_103;
    public static final int INDEX_104;
    public static final int INDEX_105;
    public static final int INDEX_106;
    public static final int INDEX_107;
    public static final int INDEX_108;
    public static final int INDEX_109;
    public static final int INDEX_110;
    public static final int INDEX_111;
    public static final int INDEX_112;
    public static final int INDEX_113;
    public static final int INDEX_114;
    public static final int INDEX_115;
    public static final int INDEX_116;
    public static final int INDEX_117;
    public static final int INDEX_118;
    public static final int INDEX_119;
    public static final int INDEX_120;
    public static final int INDEX_121;
    public static final int INDEX_122;
    public static final int INDEX_123;
    public static final int INDEX_124;
    public static final int INDEX_125;
    public static final int INDEX_126;
    public static final int INDEX_127;
    public static final int INDEX_128;
    public static final int INDEX_129;
    public static final int INDEX_130;
    public static final int INDEX_131;
    public static final int INDEX_132;
    public static final int INDEX_133;
    public static final int INDEX_134;
    public static final int INDEX_135;
    public static final int INDEX_136;
    public static final int INDEX_137;
    public static final int INDEX_138;
    public static final int INDEX_139;
    public static final int INDEX_140;
    public static final int INDEX_141;
    public static final int INDEX_142;
    public static final int INDEX_143;
    public static final int INDEX_144;
    public static final int INDEX_145;
    public static final int INDEX_146;
    public static final int INDEX_147;
    public static final int INDEX_148;
    public static final int INDEX_149;
    public static final int INDEX_150;
    public static final int INDEX_151;
    public static final int INDEX_152;
    public static final int INDEX_153;
    public static final int INDEX_154;
    public static final int INDEX_155;
    public static final int INDEX_156;
    public static final int INDEX_157;
    public static final int INDEX_158;
    public static final int INDEX_159;
    public static final int INDEX_160;
    public static final int INDEX_161;
    public static final int INDEX_162;
    public static final int INDEX_163;
    public static final int INDEX_164;
    public static final int INDEX_165;
    public static final int INDEX_166;
    public static final int INDEX_167;
    public static final int INDEX_168;
    public static final int INDEX_169;
    public static final int INDEX_170;
    public static final int INDEX_171;
    public static final int INDEX_172;
    public static final int INDEX_173;
    public static final int INDEX_174;
    public static final int INDEX_175;
    public static final int INDEX_176;
    public static final int INDEX_177;
    public static final int INDEX_178;
    public static final int INDEX_179;
    public static final int INDEX_180;
    public static final int INDEX_181;
    public static final int INDEX_182;
    public static final int INDEX_183;
    public static final int INDEX_184;
    public static final int INDEX_185;
    public static final int INDEX_186;
    public static final int INDEX_187;
    public static final int INDEX_188;
    public static final int INDEX_189;
    public static final int INDEX_190;
    public static final int INDEX_191;
    public static final int INDEX_192;
    public static final int INDEX_193;
    public static final int INDEX_194;
    public static final int INDEX_195;
    public static final int INDEX_196;
    public static final int INDEX_197;
    public static final int INDEX_198;
    public static final int INDEX_199;
    public static final int INDEX_200;
    public static final int INDEX_201;
    public static final int INDEX_202;
    public static final int INDEX_203;
    public static final int INDEX_204;
    public static final int INDEX_205;
    public static final int INDEX_206;
    public static final int INDEX_207;
    public static final int INDEX_208;
    public static final int INDEX_209;
    public static final int INDEX_210;
    public static final int INDEX_211;
    public static final int INDEX_212;
    public static final int INDEX_213;
    public static final int INDEX_214;
    public static final int INDEX_215;
    public static final int INDEX_216;
    public static final int INDEX_217;
    public static final int INDEX_218;
    public static final int INDEX_219;
    public static final int INDEX_220;
    /**
     * INDEX_221 is assigned 71, the largest value given to any index here. Used as a position, it
     * needs an array of at least 72 entries. Against any shorter array the read throws
     * ArrayIndexOutOfBoundsException rather than returning a default.
     */
    public static final int INDEX_221;
    public static final int INDEX_222;
    public static final int INDEX_223;
    public static final int INDEX_224;
    public static final int INDEX_225;
    public static final int INDEX_226;
    public static final int INDEX_227;
    public static final int INDEX_228;
    public static final int INDEX_229;
    public static final int INDEX_230;
    public static final int INDEX_231;
    public static final int INDEX_232;
    public static final int INDEX_233;
    public static final int INDEX_234;
    public static final int INDEX_235;
    public static final int INDEX_236;
    public static final int INDEX_237;
    public static final int INDEX_238;
    public static final int INDEX_239;
    public static final int INDEX_240;
    public static final int INDEX_241;
    public static final int INDEX_242;
    public static final int INDEX_243;
    public static final int INDEX_244;
    public static final int INDEX_245;
    public static final int INDEX_246;
    public static final int INDEX_247;
    public static final int INDEX_248;
    public static final int INDEX_249;
    public static final int INDEX_250;
    public static final int INDEX_251;
    public static final int INDEX_252;
    public static final int INDEX_253;
    public static final int INDEX_254;
    public static final int INDEX_255;
    public static final int INDEX_256;
    public static final int INDEX_257;
    public static final int INDEX_258;
    public static final int INDEX_259;
    public static final int INDEX_260;
    public static final int INDEX_261;
    public static final int INDEX_262;
    public static final int INDEX_263;
    public static final int INDEX_264;
    public static final int INDEX_265;
    public static final int INDEX_266;
    public static final int INDEX_267;
    public static final int INDEX_268;
    public static final int INDEX_269;
    public static final int INDEX_270;
    public static final int INDEX_271;
    public static final int INDEX_272;
    public static final int INDEX_273;
    public static final int INDEX_274;
    public static final int INDEX_275;
    public static final int INDEX_276;
    public static final int INDEX_277;
    public static final int INDEX_278;
    public static final int INDEX_279;
    public static final int INDEX_280;
    public static final int INDEX_281;
    public static final int INDEX_282;
    public static final int INDEX_283;
    public static final int INDEX_284;
    public static final int INDEX_285;
    public static final int INDEX_286;
    public static final int INDEX_287;
    public static final int INDEX_288;
    public static final int INDEX_289;
    public static final int INDEX_290;
    public static final int INDEX_291;
    public static final int INDEX_292;
    public static final int INDEX_293;
    public static final int INDEX_294;
    public static final int INDEX_295;
    public static final int INDEX_296;
    public static final int INDEX_297;
    public static final int INDEX_298;
    public static final int INDEX_299;
    public static final int INDEX_300;
    public static final int INDEX_301;
    public static final int INDEX_302;
    public static final int INDEX_303;
    public static final int INDEX_304;
    public static final int INDEX_305;
    public static final int INDEX_306;
    public static final int INDEX_307;
    public static final int INDEX_308;
    public static final int INDEX_309;
    public static final int INDEX_310;
    public static final int INDEX_311;
    public static final int INDEX_312;
    public static final int INDEX_313;
    public static final int INDEX_314;
    public static final int INDEX_315;
    public static final int INDEX_316;
    public static final int INDEX_317;
    public static final int INDEX_318;
    public static final int INDEX_319;
    public static final int INDEX_320;
    public static final int INDEX_321;
    public static final int INDEX_322;
    public static final int INDEX_323;
    public static final int INDEX_324;
    public static final int INDEX_325;
    public static final int INDEX_326;
    public static final int INDEX_327;
    public static final int INDEX_328;
    public static final int INDEX_329;
    public static final int INDEX_330;
    public static final int INDEX_331;
    public static final int INDEX_332;
    public static final int INDEX_333;
    public static final int INDEX_334;
    public static final int INDEX_335;
    public static final int INDEX_336;
    public static final int INDEX_337;
    public static final int INDEX_338;
    public static final int INDEX_339;
    public static final int INDEX_340;
    public static final int INDEX_341;
    public static final int INDEX_342;
    public static final int INDEX_343;
    public static final int INDEX_344;
    public static final int INDEX_345;
    public static final int INDEX_346;
    public static final int INDEX_347;
    /**
     * The ATTRS_ fields are final only as references: the reference cannot be reassigned, but the
     * int elements inside each array can be written by any code that sees the public field. Such a
     * write is then seen by every other reader for as long as the class stays loaded. Code that
     * needs a reordered or edited list should work on a copy, for example one made with clone().
     * Each array is allocated once, during class initialization, and is never rebuilt.
     */
    public static final int[] ATTRS_1;
    public static final int[] ATTRS_2;
    public static final int[] ATTRS_3;
    public static final int[] ATTRS_4;
    public static final int[] ATTRS_5;
    public static final int[] ATTRS_6;
    public static final int[] ATTRS_7;
    public static final int[] ATTRS_8;
    public static final int[] ATTRS_9;
    public static final int[] ATTRS_10;
    public static final int[] ATTRS_11;
    public static final int[] ATTRS_12;
    public static final int[] ATTRS_13;
    public static final int[] ATTRS_14;
    public static final int[] ATTRS_15;
    public static final int[] ATTRS_16;
    public static final int[] ATTRS_17;
    public static final int[] ATTRS_18;
    public static final int[] ATTRS_19;
    public static final int[] ATTRS_20;
    public static final int[] ATTRS_21;
    public static final int[] ATTRS_22;
    public static final int[] ATTRS_23;
    public static final int[] ATTRS_24;
    public static final int[] ATTRS_25;
    public static final int[] ATTRS_26;
    public static final int[] ATTRS_27;
    public static final int[] ATTRS_28;
    public static final int[] ATTRS_29;
    public static final int[] ATTRS_30;
    public static final int[] ATTRS_31;
    public static final int[] ATTRS_32;
    public static final int[] ATTRS_33;
    public static final int[] ATTRS_34;
    public static final int[] ATTRS_35;
    public static final int[] ATTRS_36;
    public static final int[] ATTRS_37;
    public static final int[] ATTRS_38;
    public static final int[] ATTRS_39;
    public static final int[] ATTRS_40;
    public static final int[] ATTRS_41;
    public static final int[] ATTRS_42;
    public static final int[] ATTRS_43;
    public static final int[] ATTRS_44;
    public static final int[] ATTRS_45;
    public static final int[] ATTRS_46;
    public static final int[] ATTRS_47;
    public static final int[] ATTRS_48;
    public static final int[] ATTRS_49;
    public static final int[] ATTRS_50;
    public static final int[] ATTRS_51;
    public static final int[] ATTRS_52;
    public static final int[] ATTRS_53;
    public static final int[] ATTRS_54;
    public static final int[] ATTRS_55;
    public static final int[] ATTRS_56;
    public static final int[] ATTRS_57;
    public static final int[] ATTRS_58;
    public static final int[] ATTRS_59;
    public static final int[] ATTRS_60;
    public static final int[] ATTRS_61;
    public static final int[] ATTRS_62;
    public static final int[] ATTRS_63;
    public static final int[] ATTRS_64;
    public static final int[] ATTRS_65;
    public static final int[] ATTRS_66;
    public static final int[] ATTRS_67;
    public static final int[] ATTRS_68;
    public static final int[] ATTRS_69;
    public static final int[] ATTRS_70;
    public static final int[] ATTRS_71;
    public static final int[] ATTRS_72;
    public static final int[] ATTRS_73;
    public static final int[] ATTRS_74;
    public static final int[] ATTRS_75;
    public static final int[] ATTRS_76;
    public static final int[] ATTRS_77;
    public static final int[] ATTRS_78;
    public static final int[] ATTRS_79;
    public static final int[] ATTRS_80;
    public static final int[] ATTRS_81;
    public static final int[] ATTRS_82;
    public static final int[] ATTRS_83;
    public static final int[] ATTRS_84;
    public static final int[] ATTRS_85;
    public static final int[] ATTRS_86;
    public static final int[] ATTRS_87;
    public static final int[] ATTRS_88;
    public static final int[] ATTRS_89;
    public static final int[] ATTRS_90;
    public static final int[] ATTRS_91;
    public static final int[] ATTRS_92;
    public static final int[] ATTRS_93;
    public static final int[] ATTRS_94;
    public static final int[] ATTRS_95;
    public static final int[] ATTRS_96;
    public static final int[] ATTRS_97;
    public static final int[] ATTRS_98;
    public static final int[] ATTRS_99;
    public static final int[] ATTRS_100;
    public static final int[] ATTRS_101;
    public static final int[] ATTRS_102;
    public static final int[] ATTRS_103;
    public static final int[] ATTRS_104;
    public static final int[] ATTRS_105;
    public static final int[] ATTRS_106;
    public static final int[] ATTRS_107;
    public static final int[] ATTRS_108;
    public static final int[] ATTRS_109;
    public static final int[] ATTRS_110;
    public static final int[] ATTRS_111;
    public static final int[] ATTRS_112;
    public static final int[] ATTRS_113;
    public static final int[] ATTRS_114;
    public static final int[] ATTRS_115;
    public static final int[] ATTRS_116;
    public static final int[] ATTRS_117;
    public static final int[] ATTRS_118;
    public static final int[] ATTRS_119;
    public static final int[] ATTRS_120;
    public static final int[] ATTRS_121;
    public static final int[] ATTRS_122;
    public static final int[] ATTRS_123;
    public static final int[] ATTRS_124;
    public static final int[] ATTRS_125;
    public static final int[] ATTRS_126;
    public static final int[] ATTRS_127;
    public static final int[] ATTRS_128;
    public static final int[] ATTRS_129;
    public static final int[] ATTRS_130;
    public static final int[] ATTRS_131;
    public static final int[] ATTRS_132;
    public static final int[] ATTRS_133;
    public static final int[] ATTRS_134;
    public static final int[] ATTRS_135;
    public static final int[] ATTRS_136;
    public static final int[] ATTRS_137;
    public static final int[] ATTRS_138;
    public static final int[] ATTRS_139;
    public static final int[] ATTRS_140;
    public static final int[] ATTRS_141;
    public static final int[] ATTRS_142;

    static {
        // The JVM runs this block once, at first use of the class, and makes other threads wait
        // until it finishes, so any reader sees every field already assigned. If a statement added
        // here threw, initialization would fail with ExceptionInInitializerError, and every later
        // use of the class would fail with NoClassDefFoundError. The index assignments only store
        // small literals and allocate nothing.
        INDEX_1 = 12;
        INDEX_2 = 36;
        INDEX_3 = 7;
        INDEX_4 = 2;
        INDEX_5 = 5;
        // Position 0 exists in every non-empty array, but ATTRS_4 and ATTRS_14 are created with
        // length zero. Even 0 is out of range for those two, and reading it throws.
        INDEX_6 = 0;
        INDEX_7 = 36;
        INDEX_8 = 13;
        INDEX_9 = 37;
        INDEX_10 = 8;
        INDEX_11 = 6;
        INDEX_12 = 1;
        INDEX_13 = 37;
        INDEX_14 = 14;
        INDEX_15 = 39;
        INDEX_16 = 9;
        INDEX_17 = 2;
        INDEX_18 = 38;
        INDEX_19 = 15;
        INDEX_20 = 40;
        INDEX_21 = 0;
        INDEX_22 = 3;
        INDEX_23 = 39;
        INDEX_24 = 16;
        INDEX_25 = 41;
        INDEX_26 = 0;
        INDEX_27 = 0;
        INDEX_28 = 1;
        INDEX_29 = 4;
        INDEX_30 = 40;
        INDEX_31 = 17;
        INDEX_32 = 1;
        INDEX_33 = 1;
        INDEX_34 = 2;
        INDEX_35 = 0;
        INDEX_36 = 5;
        INDEX_37 = 41;
        INDEX_38 = 0;
        INDEX_39 = 18;
        INDEX_40 = 2;
        INDEX_41 = 3;
        INDEX_42 = 1;
        INDEX_43 = 6;
        INDEX_44 = 42;
        INDEX_45 = 1;
        INDEX_46 = 19;
        INDEX_47 = 3;
        INDEX_48 = 4;
        INDEX_49 = 2;
        INDEX_50 = 7;
        INDEX_51 = 43;
        INDEX_52 = 2;
        INDEX_53 = 20;
        INDEX_54 = 0;
        INDEX_55 = 0;
        INDEX_56 = 4;
        INDEX_57 = 3;
        INDEX_58 = 8;
        INDEX_59 = 44;
        INDEX_60 = 3;
        INDEX_61 = 21;
        INDEX_62 = 1;
        INDEX_63 = 1;
        INDEX_64 = 5;
        INDEX_65 = 4;
        INDEX_66 = 9;
        INDEX_67 = 45;
        INDEX_68 = 4;
        INDEX_69 = 23;
        INDEX_70 = 2;
        INDEX_71 = 6;
        INDEX_72 = 5;
        INDEX_73 = 10;
        INDEX_74 = 46;
        INDEX_75 = 5;
        INDEX_76 = 0;
        INDEX_77 = 3;
        INDEX_78 = 7;
        INDEX_79 = 6;
        INDEX_80 = 12;
        INDEX_81 = 47;
        INDEX_82 = 6;
        INDEX_83 = 1;
        INDEX_84 = 8;
        INDEX_85 = 7;
        INDEX_86 = 14;
        INDEX_87 = 48;
        INDEX_88 = 7;
        INDEX_89 = 2;
        INDEX_90 = 9;
        INDEX_91 = 8;
        INDEX_92 = 49;
        INDEX_93 = 8;
        INDEX_94 = 3;
        INDEX_95 = 0;
        INDEX_96 = 9;
        INDEX_97 = 0;
        INDEX_98 = 50;
        INDEX_99 = 9;
        INDEX_100 = 1;
        INDEX_101 = 0;
        INDEX_102 = 51;
        INDEX_103 = 10;
        INDEX_104 = 2;
        INDEX_105 = 1;
        INDEX_106 = 0;
        INDEX_107 = 52;
        INDEX_108 = 11;
        INDEX_109 = 0;
        INDEX_110 = 3;
        INDEX_111 = 2;
        INDEX_112 = 1;
        INDEX_113 = 53;
        INDEX_114 = 12;
        INDEX_115 = 1;
        INDEX_116 = 4;
        INDEX_117 = 3;
        INDEX_118 = 2;
        INDEX_119 = 54;
        INDEX_120 = 13;
        INDEX_121 = 3;
        INDEX_122 = 5;
        INDEX_123 = 4;
        INDEX_124 = 3;
        INDEX_125 = 55;
        INDEX_126 = 14;
        INDEX_127 = 4;
        INDEX_128 = 5;
        INDEX_129 = 4;
        INDEX_130 = 56;
        INDEX_131 = 15;
        INDEX_132 = 5;
        INDEX_133 = 0;
        INDEX_134 = 6;
        INDEX_135 = 5;
        INDEX_136 = 57;
        INDEX_137 = 16;
        INDEX_138 = 6;
        INDEX_139 = 1;
        INDEX_140 = 7;
        INDEX_141 = 6;
        INDEX_142 = 58;
        INDEX_143 = 17;
        INDEX_144 = 7;
        INDEX_145 = 2;
        INDEX_146 = 11;
        INDEX_147 = 7;
        INDEX_148 = 59;
        INDEX_149 = 18;
        INDEX_150 = 8;
        INDEX_151 = 3;
        INDEX_152 = 12;
        INDEX_153 = 0;
        INDEX_154 = 8;
        INDEX_155 = 62;
        INDEX_156 = 19;
        INDEX_157 = 9;
        INDEX_158 = 4;
        INDEX_159 = 1;
        INDEX_160 = 9;
        INDEX_161 = 63;
        INDEX_162 = 20;
        INDEX_163 = 10;
        INDEX_164 = 5;
        INDEX_165 = 0;
        INDEX_166 = 2;
        INDEX_167 = 10;
        INDEX_168 = 64;
        INDEX_169 = 21;
        INDEX_170 = 11;
        INDEX_171 = 6;
        INDEX_172 = 1;
        INDEX_173 = 0;
        INDEX_174 = 3;
        INDEX_175 = 11;
        INDEX_176 = 65;
        INDEX_177 = 12;
        INDEX_178 = 7;
        INDEX_179 = 2;
        INDEX_180 = 4;
        INDEX_181 = 12;
        INDEX_182 = 66;
        INDEX_183 = 1;
        INDEX_184 = 13;
        INDEX_185 = 0;
        INDEX_186 = 8;
        INDEX_187 = 3;
        INDEX_188 = 5;
        INDEX_189 = 13;
        INDEX_190 = 67;
        INDEX_191 = 2;
        INDEX_192 = 14;
        INDEX_193 = 1;
        INDEX_194 = 9;
        INDEX_195 = 4;
        INDEX_196 = 6;
        INDEX_197 = 14;
        INDEX_198 = 68;
        INDEX_199 = 3;
        INDEX_200 = 15;
        INDEX_201 = 10;
        INDEX_202 = 6;
        INDEX_203 = 7;
        INDEX_204 = 15;
        INDEX_205 = 69;
        INDEX_206 = 4;
        INDEX_207 = 16;
        INDEX_208 = 11;
        INDEX_209 = 7;
        INDEX_210 = 8;
        INDEX_211 = 16;
        INDEX_212 = 70;
        INDEX_213 = 5;
        INDEX_214 = 17;
        INDEX_215 = 0;
        INDEX_216 = 12;
        INDEX_217 = 8;
        INDEX_218 = 0;
        INDEX_219 = 9;
        INDEX_220 = 17;
        INDEX_221 = 71;
        INDEX_222 = 6;
        INDEX_223 = 18;
        INDEX_224 = 13;
        INDEX_225 = 9;
        INDEX_226 = 10;
        INDEX_227 = 18;
        INDEX_228 = 7;
        INDEX_229 = 19;
        INDEX_230 = 14;
        INDEX_231 = 10;
        INDEX_232 = 11;
        INDEX_233 = 19;
        INDEX_234 = 0;
        INDEX_235 = 8;
        INDEX_236 = 20;
        INDEX_237 = 15;
        INDEX_238 = 12;
        INDEX_239 = 20;
        INDEX_240 = 1;
        INDEX_241 = 0;
        INDEX_242 = 21;
        INDEX_243 = 16;
        INDEX_244 = 0;
        INDEX_245 = 13;
        INDEX_246 = 21;
        INDEX_247 = 2;
        INDEX_248 = 1;
        INDEX_249 = 22;
        INDEX_250 = 0;
        INDEX_251 = 19;
        INDEX_252 = 1;
        INDEX_253 = 14;
        INDEX_254 = 22;
        INDEX_255 = 2;
        INDEX_256 = 23;
        INDEX_257 = 1;
        INDEX_258 = 20;
        INDEX_259 = 0;
        INDEX_260 = 2;
        INDEX_261 = 15;
        INDEX_262 = 23;
        INDEX_263 = 3;
        INDEX_264 = 0;
        INDEX_265 = 24;
        INDEX_266 = 2;
        INDEX_267 = 21;
        INDEX_268 = 1;
        INDEX_269 = 3;
        INDEX_270 = 16;
        INDEX_271 = 24;
        INDEX_272 = 4;
        INDEX_273 = 1;
        INDEX_274 = 25;
        INDEX_275 = 4;
        INDEX_276 = 17;
        INDEX_277 = 25;
        INDEX_278 = 5;
        INDEX_279 = 2;
        INDEX_280 = 26;
        INDEX_281 = 0;
        INDEX_282 = 0;
        INDEX_283 = 5;
        INDEX_284 = 18;
        INDEX_285 = 26;
        INDEX_286 = 6;
        INDEX_287 = 3;
        INDEX_288 = 27;
        INDEX_289 = 1;
        INDEX_290 = 1;
        INDEX_291 = 6;
        INDEX_292 = 19;
        INDEX_293 = 27;
        INDEX_294 = 7;
        INDEX_295 = 4;
        INDEX_296 = 28;
        INDEX_297 = 2;
        INDEX_298 = 7;
        INDEX_299 = 20;
        INDEX_300 = 28;
        INDEX_301 = 8;
        INDEX_302 = 5;
        INDEX_303 = 29;
        INDEX_304 = 3;
        INDEX_305 = 8;
        INDEX_306 = 21;
        INDEX_307 = 29;
        INDEX_308 = 6;
        INDEX_309 = 30;
        INDEX_310 = 0;
        INDEX_311 = 9;
        INDEX_312 = 22;
        INDEX_313 = 30;
        INDEX_314 = 7;
        INDEX_315 = 31;
        INDEX_316 = 1;
        INDEX_317 = 1;
        INDEX_318 = 23;
        INDEX_319 = 31;
        INDEX_320 = 0;
        INDEX_321 = 8;
        INDEX_322 = 32;
        INDEX_323 = 2;
        INDEX_324 = 2;
        INDEX_325 = 24;
        INDEX_326 = 32;
        INDEX_327 = 1;
        INDEX_328 = 9;
        INDEX_329 = 33;
        INDEX_330 = 3;
        INDEX_331 = 2;
        INDEX_332 = 25;
        INDEX_333 = 33;
        INDEX_334 = 2;
        INDEX_335 = 10;
        INDEX_336 = 34;
        INDEX_337 = 4;
        INDEX_338 = 0;
        INDEX_339 = 3;
        INDEX_340 = 26;
        INDEX_341 = 34;
        INDEX_342 = 11;
        INDEX_343 = 35;
        INDEX_344 = 6;
        INDEX_345 = 1;
        INDEX_346 = 4;
        INDEX_347 = 35;
        // Ids are matched by position, so the order inside each initializer matters as much as the
        // values. In ATTRS_1, 2130969041 sits at position 12, after the twelve smaller ids
        // 2130968660 through 2130969006. The list is in ascending numeric order, so inserting a
        // new id in its sorted place shifts every later entry up by one. Any index that pointed
        // past that spot would then read a different id.
        ATTRS_1 = new int[]{2130968660, 2130968667, 2130968668, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916,
                2130968917, 2130968972, 2130969005, 2130969006, 2130969041, 2130969189, 2130969197, 2130969203,
                2130969204, 2130969208, 2130969229, 2130969255, 2130969380, 2130969512, 2130969573, 2130969594,
                2130969595, 2130969743, 2130969747, 2130969892, 2130969906};
        // A one-entry array, so 0 is its only valid position; ATTRS_3 below has the same shape
        // with a different id. The id 16842931 is not unique to this list: it also opens ATTRS_43,
        // ATTRS_68 and ATTRS_101, each time at position 0.
        ATTRS_2 = new int[]{16842931};
        ATTRS_3 = new int[]{16843071};
        // Created with length zero rather than left null, so callers can take its length or loop
        // over it without a null check. Its length is 0, a for-each loop over it runs no
        // iterations, and any indexed read, even at 0, throws ArrayIndexOutOfBoundsException.
        // ATTRS_14 is built the same way, but the two are distinct objects, so comparing them with
        // == gives false.
        ATTRS_4 = new int[0];
        // Starts with the same two ids as ATTRS_1, 2130968660 and 2130968667. At position 2,
        // though, it holds 2130968827 where ATTRS_1 holds 2130968668. A shared prefix therefore
        // does not let one array's indices be reused for the other past the point where they
        // split.
        ATTRS_5 = new int[]{2130968660, 2130968667, 2130968827, 2130969189, 2130969747, 2130969906};
        ATTRS_6 = new int[]{2130969077, 2130969235};
        // Within this list the one smaller id, 16842994, comes first and the larger ids follow in
        // ascending order, the same layout ATTRS_1 uses. New entries keep that order only if they
        // are placed by numeric value.
        ATTRS_7 = new int[]{16842994, 2130968740, 2130968743, 2130969369, 2130969370, 2130969507, 2130969672, 2130969680};
        // ATTRS_8 and ATTRS_123 list the same six ids in the same order: 16843036, 16843156,
        // 16843157, 16843158, 16843532, 16843533. Each comes from its own new expression, so they
        // are separate arrays. A write to one does not show in the other, == gives false and
        // Arrays.equals gives true. Editing only one of them makes the two lists diverge.
        ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // 16843161 sits at position 1 here, but at position 0 in ATTRS_10 and in the one-entry
        // ATTRS_124. This is a compact case of the same id needing a different index in each
        // array.
        ATTRS_9 = new int[]{16842960, 16843161};
        ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
        ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130969041, 2130969078, 2130969358, 2130969359, 2130969360,
                2130969732};
        ATTRS_12 = new int[]{2130969723, 2130969724, 2130969728, 2130969729};
        ATTRS_13 = new int[]{2130969354, 2130969355, 2130969356};
        ATTRS_14 = new int[0];
        ATTRS_15 = new int[]{16843033, 2130969710, 2130969889, 2130969890};
        ATTRS_16 = new int[]{16843074, 2130969880, 2130969881, 2130969882};
        ATTRS_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        ATTRS_18 = new int[]{16842804, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130969020, 2130969021,
                2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969048, 2130969113,
                2130969151, 2130969163, 2130969282, 2130969362, 2130969798, 2130969854};
        // At 127 entries, positions 0 to 126, this is the longest array in the class. Only its
        // first two entries, 16842839 and 16842926, come from the smaller range; the other 125 are
        // the larger ids in ascending order. Inserting one id near the front renumbers more than a
        // hundred positions after it.
        ATTRS_19 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
                2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
                2130968594, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
                2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
                2130968611, 2130968612, 2130968617, 2130968624, 2130968625, 2130968626, 2130968627, 2130968652,
                2130968712, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968745, 2130968746,
                2130968773, 2130968784, 2130968840, 2130968841, 2130968842, 2130968844, 2130968845, 2130968846,
                2130968847, 2130968872, 2130968874, 2130968896, 2130968927, 2130968996, 2130969001, 2130969002,
                2130969008, 2130969013, 2130969032, 2130969033, 2130969037, 2130969038, 2130969040, 2130969203,
                2130969222, 2130969365, 2130969366, 2130969367, 2130969368, 2130969371, 2130969372, 2130969373,
                2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969543, 2130969544,
                2130969545, 2130969572, 2130969574, 2130969602, 2130969604, 2130969605, 2130969606, 2130969633,
                2130969638, 2130969640, 2130969641, 2130969691, 2130969692, 2130969759, 2130969821, 2130969823,
                2130969824, 2130969825, 2130969827, 2130969828, 2130969829, 2130969830, 2130969842, 2130969843,
                2130969909, 2130969910, 2130969912, 2130969913, 2130969952, 2130969967, 2130969968, 2130969969,
                2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976};
        ATTRS_20 = new int[]{2130968661, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968677, 2130968678,
                2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130969205,
                2130969206, 2130969436, 2130969520, 2130969522, 2130969950, 2130969951};
        ATTRS_21 = new int[]{16843065, 2130969194, 2130969230, 2130969451, 2130969664, 2130969666, 2130969921, 2130969924,
                2130969929};
        ATTRS_22 = new int[]{2130968622, 2130968669, 2130969041, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                2130969101, 2130969102, 2130969198, 2130969444, 2130969511, 2130969535, 2130969537, 2130969538,
                2130969616};
        ATTRS_23 = new int[]{16843072, 2130968902, 2130969249};
        // ATTRS_24 and ATTRS_117 agree on their first five ids, 16843039, 16843040, 16843840,
        // 2130968669 and 2130968692. At position 5 they split: 2130968693 here, 2130968929 there.
        // An index of 0 to 4 reads the same id from either array; any higher index does not.
        ATTRS_24 = new int[]{16843039, 16843040, 16843840, 2130968669, 2130968692, 2130968693, 2130968694, 2130968695,
                2130968696, 2130968698, 2130968699, 2130968700, 2130968701, 2130969171, 2130969385, 2130969386,
                2130969387, 2130969535, 2130969537, 2130969538, 2130969541, 2130969650, 2130969658, 2130969663};
        ATTRS_25 = new int[]{2130968631};
        ATTRS_26 = new int[]{2130969601, 2130969661};
        ATTRS_27 = new int[]{16843071, 16843072, 2130968749, 2130968750, 2130968751, 2130968753, 2130968754, 2130968755,
                2130968918, 2130968919, 2130968921, 2130968922, 2130968924};
        ATTRS_28 = new int[]{16843016, 2130968770, 2130968771, 2130968772};
        ATTRS_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968776, 2130968777,
                2130968781, 2130968782, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791,
                2130968792, 2130968793, 2130968794, 2130968795, 2130968800, 2130968801, 2130968802, 2130968804,
                2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130969062,
                2130969195, 2130969209, 2130969214, 2130969619, 2130969650, 2130969658, 2130969668, 2130969844,
                2130969859};
        ATTRS_30 = new int[]{2130968775, 2130968796, 2130968797, 2130968798, 2130969642, 2130969681, 2130969683};
        ATTRS_31 = new int[]{2130969231, 2130969233, 2130969234};
        ATTRS_32 = new int[]{2130968816, 2130968819};
        ATTRS_33 = new int[]{2130968817, 2130969416, 2130969644};
        ATTRS_34 = new int[]{2130968831, 2130968832, 2130968833, 2130968925, 2130969080, 2130969081, 2130969082, 2130969083,
                2130969084, 2130969085, 2130969086, 2130969087, 2130969095, 2130969165, 2130969439, 2130969627,
                2130969629, 2130969733, 2130969892, 2130969894, 2130969895, 2130969902, 2130969905, 2130969908};
        ATTRS_35 = new int[]{2130969292, 2130969293};
        ATTRS_36 = new int[]{16843173, 16843551, 16844359, 2130968632, 2130969278};
        ATTRS_37 = new int[]{16843015, 2130968737, 2130968747, 2130968748};
        // ATTRS_38 and ATTRS_41 agree on their first 13 ids, 16842948 through 16843072, and then
        // split: position 13 holds 16843551 here but 16843189 in ATTRS_41. Their long runs of
        // consecutive ids from 2130969294 upward also differ. ATTRS_41 skips 2130969312 and
        // 2130969335, which this list keeps, so after each such gap the same id sits one position
        // earlier in ATTRS_41.
        ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 2130968639,
                2130968687, 2130968688, 2130968689, 2130968768, 2130968907, 2130968908, 2130969019, 2130969131,
                2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
                2130969140, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146, 2130969147, 2130969148,
                2130969149, 2130969185, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
                2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
                2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
                2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
                2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
                2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
                2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
                2130969349, 2130969352, 2130969357, 2130969501, 2130969502, 2130969551, 2130969559, 2130969565,
                2130969596, 2130969597, 2130969598, 2130969932, 2130969934, 2130969936, 2130969957};
        // Differs from ATTRS_38 already at position 1, where it holds 16842965 and ATTRS_38 holds
        // 16842960. Most of the 2130969294 to 2130969357 run is shared, but this list also holds
        // 2130969353, which ATTRS_38 lacks. No index into one of these arrays can be assumed to
        // work for the other.
        ATTRS_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968687, 2130968688, 2130968689,
                2130968768, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968904, 2130968907,
                2130968908, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
                2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146,
                2130969147, 2130969148, 2130969149, 2130969185, 2130969286, 2130969294, 2130969295, 2130969296,
                2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
                2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
                2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
                2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
                2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336,
                2130969337, 2130969338, 2130969339, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
                2130969346, 2130969347, 2130969348, 2130969349, 2130969352, 2130969353, 2130969357};
        ATTRS_40 = new int[]{2130968910, 2130969564};
        ATTRS_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968636, 2130968639, 2130968687, 2130968688, 2130968689, 2130968768, 2130968903, 2130968907,
                2130968908, 2130968994, 2130969019, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
                2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143,
                2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969185, 2130969294, 2130969295,
                2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
                2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
                2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
                2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
                2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337,
                2130969338, 2130969339, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
                2130969347, 2130969348, 2130969349, 2130969352, 2130969357, 2130969501, 2130969502, 2130969551,
                2130969559, 2130969565, 2130969598, 2130969721, 2130969934, 2130969936};
        ATTRS_42 = new int[]{2130969277, 2130969731};
        ATTRS_43 = new int[]{16842931, 2130969289, 2130969290, 2130969291, 2130969340, 2130969350, 2130969351};
        ATTRS_44 = new int[]{2130968650, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973,
                2130968974, 2130968975, 2130969446};
        ATTRS_45 = new int[]{2130968648, 2130968649, 2130968686, 2130968839, 2130969024, 2130969170, 2130969690, 2130969865};
        // A one-entry list holding 2130969041, the same id found at position 12 of ATTRS_1 and
        // position 3 of ATTRS_11. Here it is at position 0, so code reading this id needs a
        // different index depending on which of these arrays it fetched.
        ATTRS_46 = new int[]{2130969041};
        ATTRS_47 = new int[]{2130968830, 2130969041, 2130969088, 2130969089, 2130969195, 2130969668, 2130969673};
        ATTRS_48 = new int[]{2130968690, 2130968691};
        ATTRS_49 = new int[]{16842766, 2130968669, 2130968670, 2130968711, 2130969041, 2130969062, 2130969103, 2130969104,
                2130969195, 2130969207, 2130969438, 2130969592, 2130969619, 2130969650, 2130969658, 2130969668,
                2130969945};
        // Repeats only the first id of ATTRS_48, 2130968690. Position 0 matches across the two
        // arrays, but position 1 exists only in ATTRS_48, and reading it here throws.
        ATTRS_50 = new int[]{2130968690};
        ATTRS_51 = new int[]{2130969266, 2130969363};
        ATTRS_52 = new int[]{2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160};
        ATTRS_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969150, 2130969162, 2130969163, 2130969164,
                2130969941};
        ATTRS_54 = new int[]{16843017, 16843264, 2130969167};
        // ATTRS_56 below is this list with 16842960 removed, so 16842961 moves from position 2
        // here to position 1 there. Deleting an id from a list renumbers every entry after it in
        // the same way.
        ATTRS_55 = new int[]{16842755, 16842960, 16842961};
        ATTRS_56 = new int[]{16842755, 16842961};
        ATTRS_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_58 = new int[]{16843173, 16844052};
        ATTRS_59 = new int[]{2130968634, 2130968702, 2130968730, 2130968926, 2130968963, 2130969223, 2130969224, 2130969225,
                2130969226, 2130969533, 2130969621, 2130969622, 2130969624, 2130969959};
        ATTRS_60 = new int[]{2130969385, 2130969386, 2130969387, 2130969535, 2130969537, 2130969538, 2130969541};
        // Begins 16843551, 16843552, while ATTRS_62 jumps from 16843551 straight to 16843554.
        // Despite their similar contents, the two arrays hold the same id only at position 0.
        ATTRS_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968965, 2130969169, 2130969501, 2130969503, 2130969932, 2130969934,
                2130969936};
        // ATTRS_62 and ATTRS_64 have 21 entries each and match through position 15, which holds
        // 2130969936 in both. After that they split: positions 16 to 20 hold 2130969961 to
        // 2130969965 here but 2130969960 to 2130969964 in ATTRS_64. The same position 16 therefore
        // reads 2130969961 from this array and 2130969960 from that one.
        ATTRS_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968965, 2130969169, 2130969501, 2130969503, 2130969934, 2130969936, 2130969961,
                2130969962, 2130969963, 2130969964, 2130969965};
        ATTRS_63 = new int[]{2130968965, 2130969019, 2130969169, 2130969275, 2130969503, 2130969551, 2130969553, 2130969554,
                2130969555, 2130969556, 2130969684, 2130969934};
        ATTRS_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968965, 2130969169, 2130969501, 2130969503, 2130969934, 2130969936, 2130969960,
                2130969961, 2130969962, 2130969963, 2130969964};
        ATTRS_65 = new int[]{2130969169, 2130969503, 2130969504, 2130969505, 2130969523, 2130969525, 2130969526, 2130969938,
                2130969939, 2130969940, 2130969954, 2130969955, 2130969956};
        // Shares most of the 2130969294 run with ATTRS_38 but skips 2130969328. From 2130969329
        // onward, each id in this run sits one position earlier than it would in a list that keeps
        // 2130969328.
        ATTRS_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968687, 2130968688, 2130968689, 2130968768, 2130968907, 2130968908, 2130969185, 2130969294,
                2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
                2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
                2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
                2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
                2130969327, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
                2130969336, 2130969337, 2130969338, 2130969339, 2130969341, 2130969342, 2130969343, 2130969344,
                2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969352, 2130969357, 2130969437,
                2130969441, 2130969450, 2130969454};
        ATTRS_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969006, 2130969011, 2130969442, 2130969667};
        ATTRS_68 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_69 = new int[]{2130969228, 2130969232};
        ATTRS_70 = new int[]{16843436, 16843437};
        ATTRS_71 = new int[]{2130968662, 2130968663, 2130968664, 2130968665};
        ATTRS_72 = new int[]{2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393};
        ATTRS_73 = new int[]{16843296, 16843916, 2130969676, 2130969677, 2130969678, 2130969679};
        ATTRS_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670, 2130968935,
                2130969041, 2130969208, 2130969210, 2130969211, 2130969212, 2130969215, 2130969216, 2130969619,
                2130969650, 2130969658, 2130969735, 2130969736, 2130969907};
        ATTRS_75 = new int[]{16842766, 2130968774, 2130969642, 2130969683};
        // Ids up to 2130969983 in this list still fit in a Java int, whose maximum is 2147483647,
        // leaving 16513664 to spare. A literal above that limit would not compile as an int, and
        // the field type would have to change to hold it.
        ATTRS_76 = new int[]{16843277, 2130968978, 2130968979, 2130968980, 2130968981, 2130969518, 2130969603, 2130969981,
                2130969982, 2130969983};
        ATTRS_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969247, 2130969259, 2130969260, 2130969267,
                2130969268, 2130969272};
        ATTRS_78 = new int[]{16843237, 2130968752, 2130968776, 2130968778, 2130968779, 2130968780, 2130968781, 2130969619,
                2130969650, 2130969658, 2130969725, 2130969735, 2130969736};
        ATTRS_79 = new int[]{16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968747, 2130968767, 2130968783,
                2130969066, 2130969073, 2130969947};
        ATTRS_80 = new int[]{2130969726, 2130969727};
        ATTRS_81 = new int[]{2130969007, 2130969009, 2130969010, 2130969012, 2130969283};
        ATTRS_82 = new int[]{2130968747, 2130969947};
        ATTRS_83 = new int[]{2130969650, 2130969658};
        ATTRS_84 = new int[]{2130969868, 2130969869, 2130969870, 2130969925, 2130969926, 2130969927};
        // ATTRS_85 and ATTRS_86 differ only at position 0, which holds 16843958 here and 16842804
        // there. Positions 1 and 2 hold 16844159 and 2130969362 in both, so an index of 1 or 2
        // reads the same id from either array.
        ATTRS_85 = new int[]{16843958, 16844159, 2130969362};
        ATTRS_86 = new int[]{16842804, 16844159, 2130969362};
        ATTRS_87 = new int[]{2130968818, 2130969276};
        ATTRS_88 = new int[]{2130969381, 2130969383, 2130969511, 2130969744, 2130969893};
        ATTRS_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        ATTRS_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968592, 2130968613, 2130968615, 2130968633, 2130968911,
                2130969215, 2130969216, 2130969521, 2130969665, 2130969915};
        ATTRS_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969591, 2130969737};
        ATTRS_92 = new int[]{2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460};
        ATTRS_93 = new int[]{2130968636, 2130968639, 2130969019, 2130969500, 2130969502, 2130969551, 2130969596, 2130969597,
                2130969598, 2130969934};
        ATTRS_94 = new int[]{2130969524, 2130969527};
        ATTRS_95 = new int[]{2130968645, 2130968964, 2130969286, 2130969461, 2130969501, 2130969669};
        ATTRS_96 = new int[]{2130968984, 2130969287};
        ATTRS_97 = new int[]{2130969795, 2130969796, 2130969797};
        ATTRS_98 = new int[]{16843093, 16843097, 16843173, 2130969384, 2130969650};
        ATTRS_99 = new int[]{2130968669, 2130969041, 2130969245, 2130969246, 2130969251, 2130969252, 2130969256, 2130969257,
                2130969258, 2130969270, 2130969271, 2130969272, 2130969281, 2130969443};
        ATTRS_100 = new int[]{2130969188, 2130969254, 2130969445, 2130969535, 2130969541};
        ATTRS_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968714, 2130969009, 2130969010, 2130969030,
                2130969041, 2130969188, 2130969246, 2130969248, 2130969250, 2130969251, 2130969252, 2130969253,
                2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
                2130969269, 2130969272, 2130969273, 2130969443, 2130969650, 2130969658, 2130969738, 2130969739,
                2130969740, 2130969741, 2130969916};
        ATTRS_102 = new int[]{2130968815, 2130969793};
        ATTRS_103 = new int[]{2130968651, 2130969014, 2130969017, 2130969018, 2130969361, 2130969433, 2130969440, 2130969506,
                2130969516, 2130969529, 2130969620, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709,
                2130969917, 2130969918, 2130969919};
        ATTRS_104 = new int[]{16843126, 16843465, 2130969532};
        ATTRS_105 = new int[]{2130969722};
        ATTRS_106 = new int[]{16842972, 16843551, 2130969328, 2130969501, 2130969957};
        ATTRS_107 = new int[]{2130969416};
        ATTRS_108 = new int[]{2130969452, 2130969949};
        ATTRS_109 = new int[]{2130969534, 2130969540};
        ATTRS_110 = new int[]{16842948, 16842987, 16842993, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
                2130969288, 2130969618, 2130969689, 2130969711};
        ATTRS_111 = new int[]{2130969238};
        ATTRS_112 = new int[]{2130968697};
        ATTRS_113 = new int[]{16842804, 16843087, 16843088, 2130968985, 2130968988, 2130969041, 2130969166, 2130969196,
                2130969511, 2130969735, 2130969736, 2130969891};
        ATTRS_114 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968637, 2130968638,
                2130968653, 2130968820, 2130968901, 2130968987, 2130969172, 2130969188, 2130969196, 2130969217,
                2130969285, 2130969599, 2130969600, 2130969630, 2130969631, 2130969632, 2130969742, 2130969751,
                2130969946, 2130969958};
        ATTRS_115 = new int[]{2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968936, 2130968937, 2130968938,
                2130968939, 2130968940};
        ATTRS_116 = new int[]{2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130969650,
                2130969658, 2130969735, 2130969736};
        ATTRS_117 = new int[]{16843039, 16843040, 16843840, 2130968669, 2130968692, 2130968929, 2130969650, 2130969658};
        ATTRS_118 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969186, 2130969187, 2130969279, 2130969280,
                2130969453, 2130969866, 2130969867, 2130969871, 2130969872, 2130969873, 2130969877, 2130969878,
                2130969879, 2130969883, 2130969884, 2130969885, 2130969921, 2130969922, 2130969923, 2130969928};
        ATTRS_119 = new int[]{2130969686, 2130969687, 2130969688};
        ATTRS_120 = new int[]{16843039, 2130968614, 2130968642, 2130968666, 2130968669, 2130968670, 2130969041, 2130969434,
                2130969650, 2130969658};
        ATTRS_121 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969573};
        ATTRS_122 = new int[]{16842960, 2130968909};
        // Holds the same six ids, in the same order, as ATTRS_8, but in a separate array. Changing
        // one of the two lists leaves the other as it was.
        ATTRS_123 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_124 = new int[]{16843161};
        ATTRS_125 = new int[]{2130968989};
        ATTRS_126 = new int[]{16843044, 16843045, 16843074, 2130969671, 2130969704, 2130969755, 2130969756, 2130969760,
                2130969874, 2130969875, 2130969876, 2130969920, 2130969930, 2130969931};
        // Holds 2130969947 alone, at position 0. ATTRS_82 holds the same id at position 1, after
        // 2130968747, and ATTRS_79 ends with it at position 10 of its 11 entries.
        ATTRS_127 = new int[]{2130969947};
        ATTRS_128 = new int[]{16842754, 16842994, 16843087};
        // Runs of consecutive ids here have holes: 2130969785 and 2130969788 are absent. Up to
        // 2130969784 an id's position equals the id minus 2130969763, but after the first hole it
        // does not. 2130969786, for example, is at position 22, not 23, so positions must be
        // counted along the list rather than computed from the ids.
        ATTRS_129 = new int[]{2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770,
                2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778,
                2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969786, 2130969787,
                2130969789, 2130969790, 2130969791};
        ATTRS_130 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969151, 2130969163, 2130969798, 2130969854};
        ATTRS_131 = new int[]{2130969849};
        // 72 entries, positions 0 to 71; its last valid position equals 71, the largest value
        // assigned to any INDEX_ field. The first seven entries come from the smaller range, and
        // the rest are the larger ids in ascending order.
        ATTRS_132 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130969052,
                2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969067,
                2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969074, 2130969075, 2130969079,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969199, 2130969200, 2130969201, 2130969202,
                2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969561, 2130969562, 2130969563,
                2130969588, 2130969589, 2130969590, 2130969650, 2130969658, 2130969714, 2130969715, 2130969716,
                2130969717, 2130969718, 2130969719, 2130969720, 2130969748, 2130969749, 2130969750};
        ATTRS_133 = new int[]{16842804, 2130969060, 2130969061};
        ATTRS_134 = new int[]{16842927, 16843072, 2130968738, 2130968828, 2130968829, 2130968912, 2130968913, 2130968914,
                2130968915, 2130968916, 2130968917, 2130969380, 2130969382, 2130969435, 2130969443, 2130969509,
                2130969510, 2130969573, 2130969743, 2130969745, 2130969746, 2130969892, 2130969896, 2130969897,
                2130969898, 2130969899, 2130969900, 2130969901, 2130969903, 2130969904};
        ATTRS_135 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669};
        ATTRS_136 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969932};
        ATTRS_137 = new int[]{16842960, 2130968659, 2130968905, 2130968906, 2130969035, 2130969287, 2130969498, 2130969551,
                2130969712, 2130969933, 2130969935};
        ATTRS_138 = new int[]{2130968909, 2130969612, 2130969613, 2130969614, 2130969615};
        ATTRS_139 = new int[]{16842752, 16842970, 2130969536, 2130969539, 2130969864};
        ATTRS_140 = new int[]{16842964, 2130968669, 2130968670};
        // A single entry, 16842948. The same id opens ATTRS_38, ATTRS_39, ATTRS_41, ATTRS_66 and
        // ATTRS_110 at position 0 and is at position 1 of ATTRS_67, after 16842927.
        ATTRS_141 = new int[]{16842948};
        // The last assignment of the block. Once it completes, all 489 fields (347 indices and 142
        // arrays) hold their values and class initialization ends. A new list added to the class
        // needs both a declaration above and exactly one assignment in this block.
        ATTRS_142 = new int[]{16842960, 16842994, 16842995};
    }
}
