/*
 * Holds only fixed integer data. There are 289 int constants named ATTR_nnn, with values from 0 to
 * 62, and 128 int arrays named STYLEABLE_nnn that hold large id values. There are no methods, so
 * no call order applies; readers take a constant or an array straight from the static fields. The
 * code never ties a given ATTR constant to a given array. A reader that uses one as a position
 * must pair it with an array long enough to hold that position. Each array is static, so the whole
 * program shares one instance of it.
 */
package app.resources2;

/**
 * Styleable attribute index constants and attribute id arrays.
 */
public final class ResourceIds {
    /**
     * Each ATTR field is a constant variable, so its value is copied into every class that reads
     * it when that class is compiled. A changed value here reaches a reader only after that reader
     * is rebuilt, and reading it does not start initialization of ResourceIds. As a position, 24
     * lies inside the 29-entry STYLEABLE_001 (valid 0 to 28) and selects 2130969334 there.
     */
    public static final int ATTR_001 = 24;
    /**
     * Zero is a valid position in any non-empty array. STYLEABLE_004 has no entries, though, so
     * reading its index 0 throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_002 = 0;
    public static final int ATTR_003 = 5;
    /**
     * Values may repeat: ATTR_004 and ATTR_009 both hold 6, and many constants hold 0 or 1. A
     * value therefore cannot be mapped back to one name, and nothing in the class checks for
     * duplicates.
     */
    public static final int ATTR_004 = 6;
    public static final int ATTR_005 = 12;
    /**
     * A position of 47 needs an array of at least 48 entries. Against STYLEABLE_001, which has 29,
     * it throws ArrayIndexOutOfBoundsException; Java arrays neither wrap nor clamp an index.
     */
    public static final int ATTR_006 = 47;
    public static final int ATTR_007 = 25;
    public static final int ATTR_008 = 1;
    public static final int ATTR_009 = 6;
    /**
     * Since ATTR_002 and ATTR_010 are both 0 and are constant variables, both can serve as case
     * labels, but not in the same switch. Two equal labels there fail to compile.
     */
    public static final int ATTR_010 = 0;
    public static final int ATTR_011 = 7;
    public static final int ATTR_012 = 14;
    /**
     * Together with ATTR_006, ATTR_017, ATTR_023, ATTR_027 and ATTR_032, this holds the run 47,
     * 48, 49, 50, 51, 52, spread unevenly among the other constants.
     */
    public static final int ATTR_013 = 48;
    public static final int ATTR_014 = 26;
    public static final int ATTR_015 = 7;
    public static final int ATTR_016 = 1;
    public static final int ATTR_017 = 49;
    public static final int ATTR_018 = 0;
    /**
     * Part of a second run that climbs by one from ATTR_001 = 24: 25 at ATTR_007, 26 at ATTR_014,
     * 27 here, then 28 at ATTR_025, and so on up to 37 at ATTR_069.
     */
    public static final int ATTR_019 = 27;
    public static final int ATTR_020 = 8;
    public static final int ATTR_021 = 2;
    public static final int ATTR_022 = 0;
    public static final int ATTR_023 = 50;
    public static final int ATTR_024 = 1;
    public static final int ATTR_025 = 28;
    public static final int ATTR_026 = 9;
    public static final int ATTR_027 = 51;
    public static final int ATTR_028 = 2;
    public static final int ATTR_029 = 29;
    public static final int ATTR_030 = 10;
    /**
     * A plain int carries no link to any array, so swapping this 0 for a neighbouring constant
     * still compiles and is noticed only when the wrong element is read.
     */
    public static final int ATTR_031 = 0;
    public static final int ATTR_032 = 52;
    public static final int ATTR_033 = 3;
    public static final int ATTR_034 = 30;
    public static final int ATTR_035 = 11;
    public static final int ATTR_036 = 0;
    public static final int ATTR_037 = 1;
    /**
     * After ATTR_032 = 52 the high run resumes at 55, so no constant in the class holds 53 or 54.
     * The run then rises by one, through ATTR_043, ATTR_048 and the others, to 62.
     */
    public static final int ATTR_038 = 55;
    public static final int ATTR_039 = 4;
    public static final int ATTR_040 = 31;
    public static final int ATTR_041 = 12;
    public static final int ATTR_042 = 2;
    public static final int ATTR_043 = 56;
    public static final int ATTR_044 = 5;
    public static final int ATTR_045 = 32;
    public static final int ATTR_046 = 13;
    public static final int ATTR_047 = 3;
    public static final int ATTR_048 = 57;
    public static final int ATTR_049 = 6;
    public static final int ATTR_050 = 33;
    public static final int ATTR_051 = 14;
    public static final int ATTR_052 = 4;
    public static final int ATTR_053 = 58;
    /**
     * A value of 34 as a position needs at least 35 entries, so it is out of range for every array
     * here with 34 or fewer.
     */
    public static final int ATTR_054 = 34;
    public static final int ATTR_055 = 15;
    public static final int ATTR_056 = 0;
    public static final int ATTR_057 = 5;
    public static final int ATTR_058 = 59;
    public static final int ATTR_059 = 35;
    public static final int ATTR_060 = 16;
    public static final int ATTR_061 = 1;
    public static final int ATTR_062 = 6;
    public static final int ATTR_063 = 60;
    public static final int ATTR_064 = 36;
    /**
     * At 19 this breaks the pattern of its neighbours, which sit near 16 and 20. Each constant's
     * value stands alone, so such jumps carry no error.
     */
    public static final int ATTR_065 = 19;
    public static final int ATTR_066 = 2;
    public static final int ATTR_067 = 7;
    public static final int ATTR_068 = 61;
    public static final int ATTR_069 = 37;
    public static final int ATTR_070 = 20;
    public static final int ATTR_071 = 8;
    /**
     * This is the largest value among the ATTR constants. Used as a position it needs an array of
     * at least 63 entries, and shorter arrays such as STYLEABLE_001 throw on it.
     */
    public static final int ATTR_072 = 62;
    public static final int ATTR_073 = 0;
    /**
     * The run that began with ATTR_001 = 24 reaches ATTR_069 = 37 and moves to 39 here, skipping
     * 38. It continues with 40 at ATTR_079 and 41 at ATTR_086.
     */
    public static final int ATTR_074 = 39;
    public static final int ATTR_075 = 0;
    /**
     * ATTR_073, ATTR_075 and ATTR_076 all hold 0. Each is a separate name for the same first
     * position, not an alias the language tracks, so changing one leaves the others at 0.
     */
    public static final int ATTR_076 = 0;
    public static final int ATTR_077 = 9;
    public static final int ATTR_078 = 1;
    public static final int ATTR_079 = 40;
    public static final int ATTR_080 = 1;
    public static final int ATTR_081 = 0;
    public static final int ATTR_082 = 1;
    public static final int ATTR_083 = 10;
    public static final int ATTR_084 = 0;
    public static final int ATTR_085 = 2;
    public static final int ATTR_086 = 41;
    public static final int ATTR_087 = 1;
    public static final int ATTR_088 = 2;
    public static final int ATTR_089 = 11;
    public static final int ATTR_090 = 1;
    public static final int ATTR_091 = 3;
    public static final int ATTR_092 = 2;
    public static final int ATTR_093 = 3;
    /**
     * From here the values 12, 13, 14 and upward climb by one every few names, with no gap, up to
     * 46 at ATTR_289. For example, ATTR_100 is 13 and ATTR_105 is 14.
     */
    public static final int ATTR_094 = 12;
    public static final int ATTR_095 = 2;
    public static final int ATTR_096 = 4;
    public static final int ATTR_097 = 0;
    public static final int ATTR_098 = 0;
    public static final int ATTR_099 = 4;
    public static final int ATTR_100 = 13;
    public static final int ATTR_101 = 5;
    public static final int ATTR_102 = 1;
    public static final int ATTR_103 = 1;
    public static final int ATTR_104 = 5;
    public static final int ATTR_105 = 14;
    public static final int ATTR_106 = 6;
    public static final int ATTR_107 = 2;
    public static final int ATTR_108 = 0;
    public static final int ATTR_109 = 2;
    public static final int ATTR_110 = 6;
    public static final int ATTR_111 = 15;
    public static final int ATTR_112 = 7;
    public static final int ATTR_113 = 3;
    public static final int ATTR_114 = 1;
    public static final int ATTR_115 = 3;
    public static final int ATTR_116 = 7;
    public static final int ATTR_117 = 16;
    public static final int ATTR_118 = 8;
    public static final int ATTR_119 = 4;
    public static final int ATTR_120 = 4;
    public static final int ATTR_121 = 8;
    public static final int ATTR_122 = 17;
    public static final int ATTR_123 = 9;
    public static final int ATTR_124 = 5;
    public static final int ATTR_125 = 6;
    /**
     * Another 0. Small values like this are valid positions in every array except the empty
     * STYLEABLE_004.
     */
    public static final int ATTR_126 = 0;
    public static final int ATTR_127 = 9;
    public static final int ATTR_128 = 18;
    public static final int ATTR_129 = 10;
    public static final int ATTR_130 = 6;
    public static final int ATTR_131 = 7;
    public static final int ATTR_132 = 10;
    public static final int ATTR_133 = 19;
    public static final int ATTR_134 = 11;
    /**
     * Part of the high run (ATTR_138 = 20, ATTR_142 = 21, ATTR_146 = 22). Any of these used as a
     * position requires an array longer than its value.
     */
    public static final int ATTR_135 = 0;
    public static final int ATTR_136 = 8;
    public static final int ATTR_137 = 11;
    public static final int ATTR_138 = 20;
    public static final int ATTR_139 = 1;
    public static final int ATTR_140 = 9;
    public static final int ATTR_141 = 12;
    public static final int ATTR_142 = 21;
    public static final int ATTR_143 = 0;
    public static final int ATTR_144 = 2;
    public static final int ATTR_145 = 13;
    public static final int ATTR_146 = 22;
    public static final int ATTR_147 = 1;
    public static final int ATTR_148 = 0;
    public static final int ATTR_149 = 14;
    public static final int ATTR_150 = 23;
    public static final int ATTR_151 = 0;
    public static final int ATTR_152 = 1;
    public static final int ATTR_153 = 0;
    public static final int ATTR_154 = 15;
    public static final int ATTR_155 = 24;
    public static final int ATTR_156 = 1;
    public static final int ATTR_157 = 0;
    public static final int ATTR_158 = 2;
    public static final int ATTR_159 = 16;
    public static final int ATTR_160 = 25;
    public static final int ATTR_161 = 3;
    public static final int ATTR_162 = 1;
    public static final int ATTR_163 = 3;
    public static final int ATTR_164 = 17;
    public static final int ATTR_165 = 26;
    public static final int ATTR_166 = 4;
    public static final int ATTR_167 = 2;
    public static final int ATTR_168 = 4;
    /**
     * 28 is the last valid position of an array with 29 entries, such as STYLEABLE_001; the next
     * value in the run, 29 at ATTR_182, would already be out of range there.
     */
    public static final int ATTR_169 = 0;
    public static final int ATTR_170 = 18;
    public static final int ATTR_171 = 27;
    public static final int ATTR_172 = 5;
    public static final int ATTR_173 = 5;
    public static final int ATTR_174 = 1;
    public static final int ATTR_175 = 19;
    public static final int ATTR_176 = 28;
    public static final int ATTR_177 = 6;
    public static final int ATTR_178 = 0;
    public static final int ATTR_179 = 6;
    public static final int ATTR_180 = 2;
    public static final int ATTR_181 = 20;
    public static final int ATTR_182 = 29;
    public static final int ATTR_183 = 7;
    public static final int ATTR_184 = 1;
    public static final int ATTR_185 = 7;
    public static final int ATTR_186 = 3;
    public static final int ATTR_187 = 21;
    public static final int ATTR_188 = 30;
    public static final int ATTR_189 = 8;
    public static final int ATTR_190 = 2;
    public static final int ATTR_191 = 8;
    public static final int ATTR_192 = 4;
    public static final int ATTR_193 = 22;
    public static final int ATTR_194 = 31;
    public static final int ATTR_195 = 0;
    public static final int ATTR_196 = 9;
    public static final int ATTR_197 = 3;
    public static final int ATTR_198 = 9;
    public static final int ATTR_199 = 5;
    /**
     * At 33, this is too large for any array here of 33 entries or fewer, including STYLEABLE_001
     * and STYLEABLE_017.
     */
    public static final int ATTR_200 = 23;
    public static final int ATTR_201 = 32;
    public static final int ATTR_202 = 1;
    public static final int ATTR_203 = 10;
    public static final int ATTR_204 = 4;
    public static final int ATTR_205 = 6;
    public static final int ATTR_206 = 24;
    public static final int ATTR_207 = 33;
    public static final int ATTR_208 = 2;
    public static final int ATTR_209 = 11;
    public static final int ATTR_210 = 5;
    public static final int ATTR_211 = 7;
    public static final int ATTR_212 = 25;
    public static final int ATTR_213 = 34;
    public static final int ATTR_214 = 3;
    public static final int ATTR_215 = 12;
    public static final int ATTR_216 = 6;
    public static final int ATTR_217 = 0;
    public static final int ATTR_218 = 8;
    /**
     * Positions 0 to 5 between the high-run values come from shorter runs that restart at 0, which
     * is why low values recur so often among these constants.
     */
    public static final int ATTR_219 = 35;
    public static final int ATTR_220 = 4;
    public static final int ATTR_221 = 13;
    public static final int ATTR_222 = 7;
    public static final int ATTR_223 = 1;
    public static final int ATTR_224 = 9;
    public static final int ATTR_225 = 0;
    public static final int ATTR_226 = 36;
    public static final int ATTR_227 = 5;
    public static final int ATTR_228 = 14;
    public static final int ATTR_229 = 8;
    public static final int ATTR_230 = 1;
    public static final int ATTR_231 = 37;
    public static final int ATTR_232 = 6;
    public static final int ATTR_233 = 15;
    public static final int ATTR_234 = 9;
    public static final int ATTR_235 = 0;
    public static final int ATTR_236 = 2;
    public static final int ATTR_237 = 38;
    public static final int ATTR_238 = 7;
    public static final int ATTR_239 = 16;
    public static final int ATTR_240 = 10;
    public static final int ATTR_241 = 1;
    public static final int ATTR_242 = 3;
    public static final int ATTR_243 = 39;
    public static final int ATTR_244 = 17;
    public static final int ATTR_245 = 11;
    public static final int ATTR_246 = 0;
    public static final int ATTR_247 = 4;
    public static final int ATTR_248 = 40;
    public static final int ATTR_249 = 18;
    public static final int ATTR_250 = 12;
    public static final int ATTR_251 = 0;
    public static final int ATTR_252 = 0;
    public static final int ATTR_253 = 5;
    public static final int ATTR_254 = 41;
    /**
     * ATTR_251, ATTR_252 and ATTR_255 all hold 0. A search by value alone cannot tell which one a
     * reader meant.
     */
    public static final int ATTR_255 = 0;
    public static final int ATTR_256 = 19;
    public static final int ATTR_257 = 13;
    public static final int ATTR_258 = 0;
    public static final int ATTR_259 = 1;
    public static final int ATTR_260 = 1;
    public static final int ATTR_261 = 6;
    /**
     * With ATTR_269, ATTR_276, ATTR_283 and ATTR_289, this continues the high run as 42, 43, 44,
     * 45 and 46, six or seven names apart.
     */
    public static final int ATTR_262 = 42;
    public static final int ATTR_263 = 1;
    public static final int ATTR_264 = 20;
    public static final int ATTR_265 = 14;
    public static final int ATTR_266 = 1;
    public static final int ATTR_267 = 2;
    public static final int ATTR_268 = 7;
    public static final int ATTR_269 = 43;
    public static final int ATTR_270 = 21;
    public static final int ATTR_271 = 15;
    public static final int ATTR_272 = 2;
    public static final int ATTR_273 = 0;
    public static final int ATTR_274 = 3;
    public static final int ATTR_275 = 8;
    public static final int ATTR_276 = 44;
    public static final int ATTR_277 = 22;
    public static final int ATTR_278 = 16;
    public static final int ATTR_279 = 3;
    public static final int ATTR_280 = 1;
    public static final int ATTR_281 = 4;
    public static final int ATTR_282 = 9;
    public static final int ATTR_283 = 45;
    public static final int ATTR_284 = 23;
    public static final int ATTR_285 = 4;
    public static final int ATTR_286 = 2;
    public static final int ATTR_287 = 5;
    public static final int ATTR_288 = 10;
    /**
     * The last constant, and the end of the run begun at ATTR_094 = 12. As a position, 46 needs an
     * array of at least 47 entries.
     */
    public static final int ATTR_289 = 46;
    /**
     * The STYLEABLE arrays are built once, when ResourceIds is initialized, which happens on the
     * first read of any of them. Ids such as 2130969689 in STYLEABLE_070 stay below
     * Integer.MAX_VALUE (2147483647), so every literal fits in an int. This array holds 29 ids in
     * ascending order, valid positions 0 to 28. Inserting an id anywhere but the end moves every
     * later id up by one position.
     */
    public static final int[] STYLEABLE_001 = new int[] { 2130968643, 2130968650, 2130968651, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968878, 2130968905, 2130968906, 2130968933, 2130969023, 2130969030, 2130969041, 2130969042, 2130969046, 2130969058, 2130969081, 2130969195, 2130969271, 2130969324, 2130969333, 2130969334, 2130969476, 2130969479, 2130969596, 2130969606 };
    /**
     * A single entry means only index 0 is valid; index 1 already throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_002 = new int[] { 16842931 };
    public static final int[] STYLEABLE_003 = new int[] { 16843071 };
    /**
     * Zero length: any index throws, and a loop over it runs zero times. Code that treats an empty
     * array as a missing one would misread it, since the array itself is not null.
     */
    public static final int[] STYLEABLE_004 = new int[] {};
    /**
     * Five of these six ids also occur in STYLEABLE_001, but at other positions. For example,
     * 2130969023 is index 3 here and index 13 there, so a position meant for one array cannot be
     * reused on the other.
     */
    public static final int[] STYLEABLE_005 = new int[] { 2130968643, 2130968650, 2130968784, 2130969023, 2130969479, 2130969606 };
    public static final int[] STYLEABLE_006 = new int[] { 2130968955, 2130969065 };
    public static final int[] STYLEABLE_007 = new int[] { 16842994, 2130968710, 2130968711, 2130969183, 2130969184, 2130969267, 2130969409, 2130969425 };
    /**
     * Same contents as STYLEABLE_109, but each initializer builds its own array. The two compare
     * unequal with == and equal with Arrays.equals, and a write to one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_008 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] STYLEABLE_009 = new int[] { 16842960, 16843161 };
    /**
     * 16843161 is index 1 of STYLEABLE_009 but index 0 here and in STYLEABLE_110, another case
     * where one id sits at different positions.
     */
    public static final int[] STYLEABLE_010 = new int[] { 16843161, 16843849, 16843850, 16843851 };
    public static final int[] STYLEABLE_011 = new int[] { 16842964, 16843919, 16844096, 2130968933, 2130968956, 2130969173, 2130969174, 2130969467 };
    public static final int[] STYLEABLE_012 = new int[] { 2130969461, 2130969462, 2130969464, 2130969465 };
    public static final int[] STYLEABLE_013 = new int[] { 2130969168, 2130969169 };
    public static final int[] STYLEABLE_014 = new int[] { 16843033, 2130969444, 2130969594, 2130969595 };
    public static final int[] STYLEABLE_015 = new int[] { 16843074, 2130969589, 2130969590, 2130969591 };
    public static final int[] STYLEABLE_016 = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * 21 entries, so valid positions run 0 to 20. Its first id, 16842804, is also the first of
     * STYLEABLE_016, STYLEABLE_026, STYLEABLE_077 and STYLEABLE_119.
     */
    public static final int[] STYLEABLE_017 = new int[] { 16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968914, 2130968915, 2130968916, 2130968917, 2130968919, 2130968920, 2130968921, 2130968922, 2130968981, 2130969003, 2130969011, 2130969104, 2130969176, 2130969525, 2130969555 };
    /**
     * Smaller ids come first, then the larger ones. Because every position depends on the ids
     * before it, adding or removing an entry in the middle changes which id each later index
     * selects.
     */
    public static final int[] STYLEABLE_018 = new int[] { 16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968613, 2130968616, 2130968617, 2130968618, 2130968619, 2130968635, 2130968685, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968712, 2130968713, 2130968729, 2130968738, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968805, 2130968806, 2130968812, 2130968849, 2130968900, 2130968901, 2130968902, 2130968907, 2130968909, 2130968927, 2130968928, 2130968930, 2130968931, 2130968932, 2130969041, 2130969056, 2130969179, 2130969180, 2130969181, 2130969182, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969296, 2130969297, 2130969298, 2130969323, 2130969325, 2130969343, 2130969348, 2130969349, 2130969350, 2130969385, 2130969386, 2130969392, 2130969393, 2130969441, 2130969442, 2130969487, 2130969536, 2130969538, 2130969539, 2130969540, 2130969542, 2130969543, 2130969544, 2130969545, 2130969550, 2130969551, 2130969610, 2130969611, 2130969612, 2130969613, 2130969654, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684 };
    public static final int[] STYLEABLE_019 = new int[] { 2130968644, 2130968654, 2130968656, 2130969043, 2130969233, 2130969277, 2130969653 };
    public static final int[] STYLEABLE_020 = new int[] { 16843065, 2130969028, 2130969060, 2130969245, 2130969402, 2130969404, 2130969621, 2130969624, 2130969626 };
    /**
     * Its last three ids, at indexes 8, 9 and 10, are exactly STYLEABLE_054. Index 0 of that array
     * therefore matches index 8 here.
     */
    public static final int[] STYLEABLE_021 = new int[] { 2130968652, 2130968933, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130969031, 2130969290, 2130969292, 2130969293 };
    public static final int[] STYLEABLE_022 = new int[] { 2130968652, 2130968933, 2130969073, 2130969076, 2130969078, 2130969079, 2130969082, 2130969094, 2130969095, 2130969096, 2130969103, 2130969242 };
    public static final int[] STYLEABLE_023 = new int[] { 16843840, 2130968652, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968676, 2130968677, 2130968678, 2130969016, 2130969397, 2130969400 };
    public static final int[] STYLEABLE_024 = new int[] { 2130968621 };
    public static final int[] STYLEABLE_025 = new int[] { 16843071, 16843072, 2130968718, 2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968840, 2130968841, 2130968843, 2130968844, 2130968846 };
    /**
     * 2130969397 and 2130969400 appear here next to each other, as they do in several other
     * arrays; see STYLEABLE_075 for how their positions differ.
     */
    public static final int[] STYLEABLE_026 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968732, 2130968733, 2130968736, 2130968737, 2130968739, 2130968740, 2130968741, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968754, 2130968755, 2130968756, 2130968758, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968946, 2130969029, 2130969047, 2130969051, 2130969367, 2130969397, 2130969400, 2130969406, 2130969552, 2130969557 };
    public static final int[] STYLEABLE_027 = new int[] { 2130968731, 2130968750, 2130968751, 2130968752, 2130969394, 2130969426, 2130969427 };
    public static final int[] STYLEABLE_028 = new int[] { 2130969061, 2130969063, 2130969064 };
    public static final int[] STYLEABLE_029 = new int[] { 2130968773, 2130968776 };
    public static final int[] STYLEABLE_030 = new int[] { 2130968774, 2130969225, 2130969395 };
    public static final int[] STYLEABLE_031 = new int[] { 2130968788, 2130968789, 2130968847, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969236, 2130969375, 2130969377, 2130969468, 2130969596, 2130969597, 2130969609 };
    public static final int[] STYLEABLE_032 = new int[] { 2130969112, 2130969113 };
    public static final int[] STYLEABLE_033 = new int[] { 16843173, 16843551, 2130968622 };
    public static final int[] STYLEABLE_034 = new int[] { 16843015, 2130968708, 2130968714, 2130968715 };
    /**
     * Same as STYLEABLE_038 except that this array lacks 16843189, 16843190 and 2130968898, and
     * ends with an extra 2130969655. Up to index 12 the two agree. After that they drift apart:
     * 16843551 is index 13 here but index 15 there.
     */
    public static final int[] STYLEABLE_035 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968662, 2130968663, 2130968664, 2130968728, 2130968830, 2130968913, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969261, 2130969262, 2130969304, 2130969312, 2130969630, 2130969632, 2130969655 };
    /**
     * Like STYLEABLE_035 and STYLEABLE_038 it holds the unbroken block 2130969114 to 2130969155.
     * Its opening entries differ, though, so each id of the block sits at a different index in
     * each of the three.
     */
    public static final int[] STYLEABLE_036 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968662, 2130968663, 2130968664, 2130968728, 2130968827, 2130968830, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969106, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969167 };
    public static final int[] STYLEABLE_037 = new int[] { 2130968832, 2130969316 };
    /**
     * One of the longest arrays, so it is among the few long enough for the largest ATTR values.
     * Each valid position still has to be below its length.
     */
    public static final int[] STYLEABLE_038 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968662, 2130968663, 2130968664, 2130968728, 2130968830, 2130968898, 2130968913, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969261, 2130969262, 2130969304, 2130969312, 2130969630, 2130969632 };
    public static final int[] STYLEABLE_039 = new int[] { 2130969100, 2130969466 };
    public static final int[] STYLEABLE_040 = new int[] { 16842931, 2130969109, 2130969110, 2130969111, 2130969156, 2130969165, 2130969166 };
    public static final int[] STYLEABLE_041 = new int[] { 2130968634, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968879, 2130968880 };
    public static final int[] STYLEABLE_042 = new int[] { 2130968632, 2130968633, 2130968657, 2130968791, 2130968918, 2130969015, 2130969440, 2130969577 };
    public static final int[] STYLEABLE_043 = new int[] { 2130968787, 2130968933, 2130968965, 2130969029, 2130969406, 2130969423 };
    public static final int[] STYLEABLE_044 = new int[] { 2130968668, 2130968669 };
    public static final int[] STYLEABLE_045 = new int[] { 16842766, 2130968652, 2130968653, 2130968682, 2130968933, 2130968946, 2130968973, 2130968974, 2130969029, 2130969044, 2130969235, 2130969330, 2130969367, 2130969397, 2130969400, 2130969406, 2130969645 };
    /**
     * Holds only the first id of STYLEABLE_044. The shared id sits at index 0 in both.
     */
    public static final int[] STYLEABLE_046 = new int[] { 2130968668 };
    public static final int[] STYLEABLE_047 = new int[] { 2130969090, 2130969177 };
    /**
     * Six consecutive ids, so index i holds 2130969004 + i: for example, index 5 holds 2130969009.
     */
    public static final int[] STYLEABLE_048 = new int[] { 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009 };
    public static final int[] STYLEABLE_049 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969002, 2130969010, 2130969011, 2130969012, 2130969637 };
    public static final int[] STYLEABLE_050 = new int[] { 16843017, 16843264, 2130969013 };
    public static final int[] STYLEABLE_051 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] STYLEABLE_052 = new int[] { 16843173, 16844052 };
    public static final int[] STYLEABLE_053 = new int[] { 2130968624, 2130968701, 2130968848, 2130968869, 2130969288, 2130969368, 2130969369, 2130969370, 2130969657 };
    public static final int[] STYLEABLE_054 = new int[] { 2130969290, 2130969292, 2130969293 };
    public static final int[] STYLEABLE_055 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968871, 2130969014, 2130969261, 2130969263, 2130969630, 2130969632 };
    /**
     * Shares its first 16 ids with STYLEABLE_058. The last four differ by one: this array ends
     * 2130969659 to 2130969662, the other 2130969658 to 2130969661.
     */
    public static final int[] STYLEABLE_056 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968871, 2130969014, 2130969261, 2130969263, 2130969630, 2130969632, 2130969659, 2130969660, 2130969661, 2130969662 };
    public static final int[] STYLEABLE_057 = new int[] { 2130968871, 2130968913, 2130969014, 2130969098, 2130969263, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969428, 2130969630 };
    public static final int[] STYLEABLE_058 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968871, 2130969014, 2130969261, 2130969263, 2130969630, 2130969632, 2130969658, 2130969659, 2130969660, 2130969661 };
    public static final int[] STYLEABLE_059 = new int[] { 2130969014, 2130969263, 2130969264, 2130969265, 2130969279, 2130969281, 2130969282, 2130969634, 2130969635, 2130969636 };
    /**
     * Unlike STYLEABLE_035, STYLEABLE_036 and STYLEABLE_038, this array skips 2130969145 inside
     * the block beginning at 2130969114. Every id after that gap sits one position earlier than
     * the unbroken block would put it.
     */
    public static final int[] STYLEABLE_060 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968662, 2130968663, 2130968664, 2130968728, 2130968830, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969234, 2130969239, 2130969244, 2130969250 };
    public static final int[] STYLEABLE_061 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968906, 2130968908, 2130969241, 2130969405 };
    public static final int[] STYLEABLE_062 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] STYLEABLE_063 = new int[] { 2130969057, 2130969062 };
    public static final int[] STYLEABLE_064 = new int[] { 16843436, 16843437 };
    /**
     * Four consecutive ids: index i holds 2130968645 + i, for i from 0 to 3.
     */
    public static final int[] STYLEABLE_065 = new int[] { 2130968645, 2130968646, 2130968647, 2130968648 };
    /**
     * Five consecutive ids: index i holds 2130969202 + i, so index 4 holds 2130969206.
     */
    public static final int[] STYLEABLE_066 = new int[] { 2130969202, 2130969203, 2130969204, 2130969205, 2130969206 };
    public static final int[] STYLEABLE_067 = new int[] { 16843296 };
    /**
     * Ends with 2130969470 and 2130969471, which also end STYLEABLE_072 and STYLEABLE_103. In this
     * 21-entry array they are indexes 19 and 20.
     */
    public static final int[] STYLEABLE_068 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652, 2130968653, 2130968857, 2130968933, 2130969046, 2130969048, 2130969049, 2130969050, 2130969052, 2130969053, 2130969367, 2130969397, 2130969400, 2130969470, 2130969471 };
    public static final int[] STYLEABLE_069 = new int[] { 2130968730, 2130969394, 2130969427 };
    public static final int[] STYLEABLE_070 = new int[] { 16843277, 2130968887, 2130968888, 2130968889, 2130968890, 2130969274, 2130969346, 2130969687, 2130969688, 2130969689 };
    public static final int[] STYLEABLE_071 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969074, 2130969083, 2130969084, 2130969091, 2130969092, 2130969096 };
    public static final int[] STYLEABLE_072 = new int[] { 16843237, 2130968721, 2130968732, 2130968734, 2130968735, 2130968736, 2130969367, 2130969397, 2130969400, 2130969463, 2130969470, 2130969471 };
    /**
     * Identical to the next array, yet a separate object; a change to either array's elements
     * leaves the other as it is.
     */
    public static final int[] STYLEABLE_073 = new int[] { 2130968714, 2130969646 };
    public static final int[] STYLEABLE_074 = new int[] { 2130968714, 2130969646 };
    /**
     * 2130969397 and 2130969400 also appear in STYLEABLE_023, STYLEABLE_026, STYLEABLE_045,
     * STYLEABLE_068, STYLEABLE_072, STYLEABLE_089, STYLEABLE_103 and STYLEABLE_118. Here they are
     * indexes 0 and 1, but elsewhere they sit wherever the earlier entries push them; in
     * STYLEABLE_068, for example, they are 17 and 18.
     */
    public static final int[] STYLEABLE_075 = new int[] { 2130969397, 2130969400 };
    /**
     * Differs from STYLEABLE_077 only at index 0. Indexes 1 and 2 hold the same two ids in both.
     */
    public static final int[] STYLEABLE_076 = new int[] { 16843958, 16844159, 2130969176 };
    public static final int[] STYLEABLE_077 = new int[] { 16842804, 16844159, 2130969176 };
    public static final int[] STYLEABLE_078 = new int[] { 2130968775, 2130969099 };
    public static final int[] STYLEABLE_079 = new int[] { 2130969270 };
    public static final int[] STYLEABLE_080 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static final int[] STYLEABLE_081 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968610, 2130968612, 2130968623, 2130968833, 2130969052, 2130969053, 2130969278, 2130969403, 2130969615 };
    public static final int[] STYLEABLE_082 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969329, 2130969474 };
    /**
     * Six consecutive ids: index i holds 2130969251 + i.
     */
    public static final int[] STYLEABLE_083 = new int[] { 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256 };
    public static final int[] STYLEABLE_084 = new int[] { 2130968625, 2130968913, 2130969260, 2130969262, 2130969304, 2130969630 };
    public static final int[] STYLEABLE_085 = new int[] { 2130969280, 2130969283 };
    public static final int[] STYLEABLE_086 = new int[] { 2130968630, 2130968870, 2130969106, 2130969258, 2130969261, 2130969407 };
    public static final int[] STYLEABLE_087 = new int[] { 2130968892, 2130969107 };
    /**
     * Three consecutive ids, 2130969519 to 2130969521, at indexes 0 to 2.
     */
    public static final int[] STYLEABLE_088 = new int[] { 2130969519, 2130969520, 2130969521 };
    public static final int[] STYLEABLE_089 = new int[] { 16842964, 16842973, 16843039, 2130968933, 2130969022, 2130969073, 2130969075, 2130969077, 2130969078, 2130969079, 2130969080, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969093, 2130969096, 2130969242, 2130969397, 2130969400 };
    public static final int[] STYLEABLE_090 = new int[] { 2130968771, 2130969518 };
    public static final int[] STYLEABLE_091 = new int[] { 2130968910, 2130968911, 2130968912, 2130969175, 2130969230, 2130969238, 2130969266, 2130969273, 2130969284, 2130969616, 2130969617, 2130969618 };
    public static final int[] STYLEABLE_092 = new int[] { 16843126, 16843465, 2130969287 };
    public static final int[] STYLEABLE_093 = new int[] { 2130969460 };
    public static final int[] STYLEABLE_094 = new int[] { 16842972, 16843551, 2130969145, 2130969261, 2130969655 };
    /**
     * Its only id is the middle entry, index 1, of STYLEABLE_030.
     */
    public static final int[] STYLEABLE_095 = new int[] { 2130969225 };
    public static final int[] STYLEABLE_096 = new int[] { 2130969247, 2130969651 };
    public static final int[] STYLEABLE_097 = new int[] { 2130969289, 2130969295 };
    public static final int[] STYLEABLE_098 = new int[] { 16842948, 16842987, 16842993, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130969108, 2130969361, 2130969439, 2130969445 };
    public static final int[] STYLEABLE_099 = new int[] { 2130969066 };
    public static final int[] STYLEABLE_100 = new int[] { 2130968675 };
    public static final int[] STYLEABLE_101 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968777, 2130968826, 2130968893, 2130969018, 2130969054, 2130969105, 2130969340, 2130969341, 2130969383, 2130969384, 2130969475, 2130969483, 2130969656 };
    /**
     * Ten ids with one gap: 2130968857 is missing. Index i holds 2130968852 + i for i from 0 to 4
     * and 2130968853 + i for i from 5 to 9; index 9 holds 2130968862.
     */
    public static final int[] STYLEABLE_102 = new int[] { 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862 };
    public static final int[] STYLEABLE_103 = new int[] { 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130969397, 2130969400, 2130969470, 2130969471 };
    public static final int[] STYLEABLE_104 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969020, 2130969021, 2130969101, 2130969102, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969586, 2130969587, 2130969588, 2130969592, 2130969621, 2130969622, 2130969623, 2130969625 };
    /**
     * Three consecutive ids: index i holds 2130969432 + i.
     */
    public static final int[] STYLEABLE_105 = new int[] { 2130969432, 2130969433, 2130969434 };
    public static final int[] STYLEABLE_106 = new int[] { 16843039, 2130968611, 2130968626, 2130968649, 2130968652, 2130968653, 2130968933, 2130969231 };
    public static final int[] STYLEABLE_107 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969324 };
    public static final int[] STYLEABLE_108 = new int[] { 16842960, 2130968831 };
    /**
     * Same contents as STYLEABLE_008; see there.
     */
    public static final int[] STYLEABLE_109 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] STYLEABLE_110 = new int[] { 16843161 };
    public static final int[] STYLEABLE_111 = new int[] { 2130968894 };
    public static final int[] STYLEABLE_112 = new int[] { 16843044, 16843045, 16843074, 2130969408, 2130969443, 2130969485, 2130969486, 2130969488, 2130969583, 2130969584, 2130969585, 2130969620, 2130969627, 2130969628 };
    /**
     * Holds the second id of STYLEABLE_073 and STYLEABLE_074 as its only entry, at index 0 instead
     * of 1.
     */
    public static final int[] STYLEABLE_113 = new int[] { 2130969646 };
    public static final int[] STYLEABLE_114 = new int[] { 16842754, 16842994, 16843087 };
    /**
     * Twenty-six ids with one gap at 2130969513. Index i holds 2130969490 + i up to i = 22, and
     * 2130969491 + i from 23 to 25; index 25 holds 2130969516.
     */
    public static final int[] STYLEABLE_115 = new int[] { 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969514, 2130969515, 2130969516 };
    public static final int[] STYLEABLE_116 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969003, 2130969011, 2130969525, 2130969555 };
    public static final int[] STYLEABLE_117 = new int[] { 2130969553 };
    public static final int[] STYLEABLE_118 = new int[] { 16842766, 16842906, 16843088, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968957, 2130969024, 2130969025, 2130969026, 2130969027, 2130969034, 2130969036, 2130969037, 2130969038, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969313, 2130969314, 2130969315, 2130969326, 2130969327, 2130969328, 2130969397, 2130969400, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969480, 2130969481, 2130969482 };
    public static final int[] STYLEABLE_119 = new int[] { 16842804, 2130968944, 2130968945 };
    /**
     * Thirty entries. Ids 2130968834 to 2130968839 sit at indexes 5 to 10 here but at indexes 3 to
     * 8 in STYLEABLE_001.
     */
    public static final int[] STYLEABLE_120 = new int[] { 16842927, 16843072, 2130968709, 2130968785, 2130968786, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130969195, 2130969196, 2130969232, 2130969242, 2130969268, 2130969269, 2130969324, 2130969476, 2130969477, 2130969478, 2130969596, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605 };
    public static final int[] STYLEABLE_121 = new int[] { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968652 };
    /**
     * Equals STYLEABLE_055 without that array's first entry and last six. Index i here matches
     * index i + 1 there, for i from 0 to 10.
     */
    public static final int[] STYLEABLE_122 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840 };
    public static final int[] STYLEABLE_123 = new int[] { 16842960, 2130968641, 2130968828, 2130968829, 2130968929, 2130969107, 2130969259, 2130969304, 2130969446, 2130969629, 2130969631 };
    /**
     * Begins with 2130968831, which is index 1 of STYLEABLE_108 and index 0 here.
     */
    public static final int[] STYLEABLE_124 = new int[] { 2130968831, 2130969355, 2130969356, 2130969357, 2130969358 };
    public static final int[] STYLEABLE_125 = new int[] { 16842752, 16842970, 2130969291, 2130969294, 2130969575 };
    public static final int[] STYLEABLE_126 = new int[] { 16842964, 2130968652, 2130968653 };
    /**
     * 16842948 is index 0 of STYLEABLE_035, STYLEABLE_036, STYLEABLE_038, STYLEABLE_060 and
     * STYLEABLE_098, but index 1 of STYLEABLE_061.
     */
    public static final int[] STYLEABLE_127 = new int[] { 16842948 };
    /**
     * The last array, with three entries, so positions 0 to 2 are valid. Like the others it is
     * built during class initialization together with all 128 arrays, not on its own first use.
     */
    public static final int[] STYLEABLE_128 = new int[] { 16842960, 16842994, 16842995 };
}
