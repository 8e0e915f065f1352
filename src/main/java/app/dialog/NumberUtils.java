/*
 * Static helpers for screen sizes, text-to-number conversion, list-to-array conversion and
 * chunking, averages, range searches, duplicate removal, zigzag flattening, and one database query
 * for Placement records. extractNumber and extractDigits turn recognized text into a digit string.
 * extractNumber falls back to wordsToNumber for spelled-out English, which builds three digits per
 * hundreds group and leaves extractNumber to trim the leading zeros. "ERROR" is the failure value
 * of all three text methods, and each of them catches every exception. The chunking methods go
 * through toIntArray and toStringArray.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.assessment.model.Placement;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.database.AppDatabaseHolder;

import common.logging.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class NumberUtils {

    /**
     * Screen width in dp divided by columnWidthDp, rounded half up, e.g. 1080px at density 3 is
     * 360dp, so 120 gives 3.
     */
    public static int columnCount(Context context, float columnWidthDp) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // A screen narrower than half a column gives 0.
        return (int)(((displayMetrics.widthPixels)/displayMetrics.density)/columnWidthDp + 0.5);
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static int dpToPx(float dp, Context context){
        // The int cast truncates, e.g. 1.5dp at density 3 is 4.5px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(float sp, Context context) {
        // sp also scales with the user's font size setting, so the result can differ from dpToPx
        // for the same number.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * A word's index plus one is its digit, e.g. "four" at index 3 gives 4. Ten through nineteen
     * have no entry and read as 0.
     */
    public static final String[] ONES = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };
    /**
     * The null at index 0 keeps the index-plus-one rule, so "twenty" at index 1 gives tens digit
     * 2; equals never matches null.
     */
    public static final String[] TENS = {null, "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};

    public static final String[] SCALES = {"hundred", "thousand", "million", "point"};
    /**
     * "zero" and "decimal" each add a 0 after the point, and a lone "zero", "decimal" or "dot"
     * replaces the whole result.
     */
    public static final String[] DECIMAL_WORDS = {"zero", "decimal", "dot", "oh"};

    public static String extractNumber(final String str) {

        try {
            // Every non-digit is dropped, so "5 kg" gives "5" and "abc" gives the empty string,
            // which isNumeric rejects.
            String temp = str.replaceAll("[^0-9]","");
            AppLog.log("kkkk0001 value of recognized text is " + temp);

            // Text with digits and no "." takes the digit path. Anything else goes to
            // wordsToNumber, including "3.5", which comes back unchanged.
            if (NumberUtils.isNumeric(temp) && !str.contains(".")) {
                // parseInt removes leading zeros, e.g. "007" gives "7". Values past
                // Integer.MAX_VALUE throw and become "ERROR" in the catch.
                temp = Integer.parseInt(temp) + "";
                AppLog.log("kkkk0002 value of recognized text is " + temp);
                // After parseInt only "0" starts and ends with 0, so a digit zero is refused here.
                if (temp.startsWith("0") && temp.endsWith("0")) {
                    temp = "ERROR";
                }
                return temp;

            } else {
                // e.g. "forty two" gives "042" and "three point one four" gives "003.14".
                temp = wordsToNumber(str);
                AppLog.log("zzzz 0004 value of recognized text is " + temp);
                if (temp != null && !temp.isEmpty() && !temp.equals("ERROR")) {
                    AppLog.log("kkkk0002 value of recognized text is " + temp);
                    // A lone word "zero" yields "0" from wordsToNumber and is accepted here,
                    // unlike a digit zero on the path above.
                    if (temp.equals("0")) {
                        return temp;
                    }
                    // The whole part loses its padding, so "040" gives "40" and "003.5" gives
                    // "3.5"; an unread word's "000" becomes "0" and is refused below.
                    temp = temp.replaceFirst("^0+(?=\\d)", "");
                    // Also refuses decimals with a zero whole part and a trailing 0: "zero point
                    // five zero" becomes "0.50" and gives "ERROR", while "0.5" passes.
                    if (temp.startsWith("0") && temp.endsWith("0")) {
                        temp = "ERROR";
                    }
                    return temp;
                }
            }
            return "ERROR";
        } catch (Exception e) {
            return "ERROR";
        }
    }

    public static String extractDigits(final String str) {

        try {
            // Unlike extractNumber, leading zeros are kept and words are never read. "007" stays
            // "007", while "010", "abc" or any text containing "." gives "ERROR".
            String temp = str.replaceAll("[^0-9]","");
            AppLog.log("kkkk0001 value of recognized text is " + temp);

            if (NumberUtils.isNumeric(temp) && !str.contains(".")) {
                AppLog.log("kkkk0002 value of recognized text is " + temp);
                if (temp.startsWith("0") && temp.endsWith("0")) {
                    temp = "ERROR";
                }
                return temp;

            } else {
                return "ERROR";
            }
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * Reads spelled-out English built from the ONES, TENS and SCALES words into one three-digit
     * group per hundreds group, e.g. "three hundred forty two thousand five" gives "342005".
     * Leading zeros are left for the caller to trim.
     */
    public static  String wordsToNumber(String str) {
        try {
            // A null input throws inside isNumeric and becomes "ERROR" in the catch below.
            if (isNumeric(str) && str.contains(".")) {
                return str;
            }

            // Lower-casing lets the tables match, and " and" becomes a space, so "one hundred and
            // five" is three tokens giving "105".
            str = str.toLowerCase().replaceAll(" and", " ");

            // Without limit -1 a trailing empty part is dropped, so "two point" has no decimal
            // part and gives "002".
            String[] numbers = str.split(SCALES[3]);
            String numbersMain = numbers[0];
            int[] group;

            String padded = "";

            // The limit -1 keeps a trailing empty group, so "two thousand" gives "002000".
            String[] numberC = numbersMain.split(SCALES[2], -1);

            for (int i = 0; i < numberC.length; i++) {

                String numberK = numberC[i];
                String[] numberR = numberK.split(SCALES[1], -1);
                // After "million" an unspoken thousands group is "000", so "one million five" gives
                // "001000005".
                if (i > 0 && numberR.length == 1) {
                    padded = padded + "000";
                }

                for (int k = 0; k < numberR.length; k++) {
                    group = new int[]{0, 0, 0};
                    String subTemp = numberR[k];

                    StringTokenizer st = new StringTokenizer(subTemp);
                    // One token fills the ones or tens digit: "seven" gives "007" and "sixty"
                    // gives "060". Any other word, such as "ten" or "hundred", gives "000".
                    if (st.countTokens() == 1) {

                        String str1 = st.nextToken();
                        group[0] = 0;
                        for (int j = 0; j < ONES.length; j++)
                            if (str1.equals(ONES[j])) {
                                group[1] = 0;
                                group[2] = j + 1;
                            }
                        for (int j = 0; j < TENS.length; j++) {
                            if (str1.equals(TENS[j])) {
                                group[1] = j + 1;
                                group[2] = 0;
                            }

                        }

                    } else if (st.countTokens() == 2) {
                        String str1 = st.nextToken();
                        String str2 = st.nextToken();

                        // e.g. "five hundred" gives "500". Any other pair is read as tens then
                        // ones, so "forty two" gives "042".
                        if (str2.equals(SCALES[0])) {

                            for (int j = 0; j < ONES.length; j++) {
                                if (str1.equals(ONES[j])) {
                                    group[0] = j + 1;
                                    group[1] = 0;
                                    group[2] = 0;
                                }
                            }
                        } else {
                            group[0] = 0;

                            // One loop serves both tables because ONES and TENS each have nine
                            // entries; a first word outside TENS leaves the tens digit 0.
                            for (int j = 0; j < ONES.length; j++) {
                                if (str1.equals(TENS[j]))
                                    group[1] = j + 1;
                                if (str2.equals(ONES[j]))
                                    group[2] = j + 1;
                            }
                        }
                    } else if (st.countTokens() == 3) {
                        String str1 = st.nextToken();
                        String str2 = st.nextToken();
                        String str3 = st.nextToken();

                        // The middle word is not checked: "three hundred twenty" gives "320" and
                        // "three hundred five" gives "305".
                        for (int j = 0; j < ONES.length; j++) {
                            if (str1.equals(ONES[j])) {
                                group[0] = j + 1;
                            }
                            if (str3.equals(ONES[j])) {
                                group[1] = 0;
                                group[2] = j + 1;
                            }
                            if (str3.equals(TENS[j])) {
                                group[1] = j + 1;
                                group[2] = 0;
                            }

                        }
                    } else if (st.countTokens() == 4) {
                        String str1 = st.nextToken();
                        String str2 = st.nextToken();
                        String str3 = st.nextToken();
                        String str4 = st.nextToken();

                        // Read as hundreds, an unchecked second word, tens and ones: "three
                        // hundred forty two" gives "342".
                        for (int j = 0; j < ONES.length; j++) {
                            if (str1.equals(ONES[j]))
                                group[0] = j + 1;
                            if (str4.equals(ONES[j]))
                                group[2] = j + 1;
                            if (str3.equals(TENS[j]))
                                group[1] = j + 1;
                        }
                    } else {
                        // No token (an empty group) or five or more tokens contribute 000.
                        group[0] = 0;
                        group[1] = 0;
                        group[2] = 0;
                    }
                    padded = padded + Integer.toString(group[0]) + Integer.toString(group[1])
                            + Integer.toString(group[2]);

                }

            }

            // Each known decimal word adds one digit, so "one four" appends ".14". Unknown words
            // add nothing, so there can be fewer digits than tokens.
            if (numbers.length > 1) {
                StringTokenizer st_decimal = new StringTokenizer(numbers[1]);

                String returnVal = padded;
                returnVal = returnVal + ".";
                System.out.println(st_decimal.countTokens() + " decimal digits");
                while (st_decimal.hasMoreTokens()) {

                    String token = st_decimal.nextToken();
                    System.out.println(token);

                    // e.g. "point zero five" appends ".05".
                    if (token.equals(DECIMAL_WORDS[0]) || token.equals(DECIMAL_WORDS[1])) {
                        returnVal = returnVal + "0";
                    }

                    for (int j = 0; j < ONES.length; j++) {
                        if (token.equals(ONES[j])) {
                            returnVal = returnVal + Integer.toString(j + 1);
                        }
                    }

                }
                padded = returnVal;
            } else {
                // Reached only without a point part, and the whole lowercased text is compared, so
                // only a lone word matches.
                if (str.equals(DECIMAL_WORDS[0])) {
                    padded = "0";
                } else if (str.equals(DECIMAL_WORDS[1])) {
                    padded = ".";
                } else if (str.equals(DECIMAL_WORDS[2])) {
                    padded = ".";
                }

            }

            return padded;
        } catch (Exception e) {
            return "ERROR";
        }

    }

    public static String[] toStringArray(ArrayList<String> array) {

        //Convert to array
        String[] stockArr = new String[array.size()];

        int i = 0;
        for (String item : array) {
            stockArr[i] = item;
            i++;
        }
        return stockArr;

    }

    public static int[] toIntArray(ArrayList<Integer> array) {

        //Convert to array
        int[] stockArr = new int[array.size()];

        int i = 0;
        for (Integer item : array) {
            // A null element throws NullPointerException on unboxing.
            stockArr[i] = item;
            i++;
        }
        return stockArr;

    }

    public static int[][] chunkIntArray(ArrayList<Integer> array, int chunkSize) {

        int[] stockArr = toIntArray(array);

        // chunkSize must be positive. For example, 7 values in chunks of 3 give chunks of 3, 3 and
        // 1, and an empty list gives no chunks.
        int numOfChunks = (int)Math.ceil((double)stockArr.length / chunkSize);
        int[][] output = new int[numOfChunks][];

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int length = Math.min(stockArr.length - start, chunkSize);

            int[] temp = new int[length];
            System.arraycopy(stockArr, start, temp, 0, length);
            output[i] = temp;
        }

        return output;

    }

    public static String[][] chunkStringArray(ArrayList<String> array, int chunkSize) {

        String[] stockArr = toStringArray(array);

        int numOfChunks = (int)Math.ceil((double)stockArr.length / chunkSize);
        String[][] output = new String[numOfChunks][];

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int length = Math.min(stockArr.length - start, chunkSize);

            String[] temp = new String[length];
            System.arraycopy(stockArr, start, temp, 0, length);
            output[i] = temp;
        }

        return output;

    }

    /**
     * Summing in double avoids int overflow. An empty list gives 0.0 / 0, which is NaN rather than
     * an exception.
     */
    public static double averageInt(ArrayList<Integer> marks) {
        double sum = 0;
        for (Integer mark : marks) {
            sum += mark;
        }
        return sum / marks.size();
    }

    public static double averageDouble(ArrayList<Double> marks) {
        double sum = 0;
        for (Double mark : marks) {
            sum += mark;
        }
        return sum / marks.size();
    }

    public static ArrayList<Placement> queryRecords (String membercode){
        // Loads Placement rows from the app database's assessment detail DAO, keyed by the given
        // code.
        ArrayList<Placement> mList = (ArrayList<Placement>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase()
                .getAssessmentDetailDao().getByAssessment(String.valueOf(membercode));
        return mList;
    }

    public static int minBetween(int start, int end, ArrayList<Integer> list) {

        ArrayList<Integer> holder = new ArrayList<>();

        for (int element : list) {
            if (element >= start && element <= end) {
                holder.add(element);
            }
        }

        // remove(Object) drops only the first equal element. With start 2, end 9 and list [2, 2,
        // 5], one 2 remains and the minimum is 2.
        holder.remove(new Integer(start));
        holder.remove(new Integer(end));

        // -1 means nothing remained after removing the endpoints. For example, start 1, end 10 and
        // list [1, 4, 7, 10] give 4 here and 7 from maxBetween.
        if (holder.size() == 0) {
            return -1;
        } else if (holder.size() == 1) {
            return  holder.get(0);
        } else {
            return Collections.min(holder);
        }

    }

    public static int maxBetween(int start, int end, ArrayList<Integer> list) {

        ArrayList<Integer> holder = new ArrayList<>();

        for (int element : list) {
            if (element >= start && element <= end) {
                holder.add(element);
            }
        }

        holder.remove(new Integer(start));
        holder.remove(new Integer(end));

        if (holder.size() == 0) {
            return -1;
        } else if (holder.size() == 1) {
            return  holder.get(0);
        } else {
            return Collections.max(holder);
        }

    }

    /**
     * Like maxBetween, but the endpoints count, so start 1, end 10 and list [1, 4, 7, 10] give 10.
     */
    public static int maxInRange(int start, int end, ArrayList<Integer> list) {

        ArrayList<Integer> holder = new ArrayList<>();

        for (int element : list) {
            if (element >= start && element <= end) {
                holder.add(element);
            }
        }

        if (holder.size() == 0) {
            return -1;
        } else if (holder.size() == 1) {
            return  holder.get(0);
        } else {
            return Collections.max(holder);
        }

    }

    public static boolean isNumeric(String str) {
        try {
            // Anything parseDouble accepts counts as numeric, such as "1e3", "NaN" or " 5 " with
            // spaces. null throws NullPointerException, which this catch does not handle.
            Double.parseDouble(str);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }

    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        ArrayList<T> newList = new ArrayList<>();
        // Keeps each first occurrence in its original order, comparing with equals. contains scans
        // linearly, so time grows with the square of the size.
        for (T element : list) {

            if (!newList.contains(element)) {

                newList.add(element);
            }
        }

        return newList;
    }

    public static ArrayList<Integer> flattenZigzag(int[][] inputMatrix, int cols, boolean horizontal) {

        //Initialize array for all the values
        ArrayList<Integer> resultList = new ArrayList<>();
        // Every row is read for exactly cols entries, so each row needs at least cols values;
        // extra values are skipped.
        int rows = inputMatrix.length;

        // e.g. 4 rows give type 0, so rows 0 and 2 run left to right and rows 1 and 3 right to
        // left. 2 or 6 rows give type 1, which swaps this, so row 0 runs right to left.
        int temp_rows = rows/2;

        // Parity of half the row count decides whether even or odd rows run left to right
        int type = temp_rows % 2;

        //Loop accordingly
        for (int i = 0; i< rows; i++) {
            if (type == 0) {
                if (i%2 == 0) {
                    for (int k = 0; k < cols; k++){
                        resultList.add(inputMatrix[i][k]);
                    }
                } else {
                    for (int l = (cols-1); l >=0; l--){
                        resultList.add(inputMatrix[i][l]);
                    }
                }
            } else {
                if (i%2 ==1) {
                    for (int k = 0; k < cols; k++){
                        resultList.add(inputMatrix[i][k]);
                    }
                } else {

                    for (int l = (cols-1); l >=0; l--){
                        resultList.add(inputMatrix[i][l]);
                    }
                }
            }
        }

        return resultList;

    }
}
