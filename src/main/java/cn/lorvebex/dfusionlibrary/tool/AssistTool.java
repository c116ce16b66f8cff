/*
 * Validates an 18-character ID number in four stages, each with its own message: format, two-digit
 * region prefix, the yyyyMMdd birth date at positions 6 to 13, and the weighted check character.
 * getAge counts full years between two yyyy-MM-dd dates.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.util.Calendar;
import java.util.Date;

/**
 * 身份证校验与年龄计算
 */
public class AssistTool {
    // 前17位的加权因子, 余数对应的校验码
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final String PROVINCES = "11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 61 62 63 64 65 71 81 82";

    // 合法时返回 "", 否则返回要提示的信息
    public static String judgeIdDCardValidate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return "身份证号码应为18位：前17位为数字，最后一位为数字或X";
        }
        // The prefix is looked up in a space-separated list, and because it is two digits it can
        // only match a whole listed code.
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return "身份证号码的地区编码无效";
        }
        Date birthday = DateTimeTool.parse(id.substring(6, 14), "yyyyMMdd");
        // A date in the future is rejected, as is an impossible one such as month 13, which the
        // strict parse returns as null.
        if (birthday == null || birthday.after(new Date())) {
            return "身份证号码中的出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder picks the expected character, e.g. a weighted sum of 100 gives 100 % 11 =
        // 1 and CHECK_CODES.charAt(1) = '0'; the last character is upper-cased so x and X both
        // pass.
        if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return "身份证号码校验位错误";
        }
        return "";
    }

    // 检查日的周岁; 日期缺失、无法解析或检查日早于出生日时为 ""
    public static String getAge(String birthday, String checkDate) {
        Date birth = DateTimeTool.parseDate(birthday);
        Date check = DateTimeTool.parseDate(checkDate);
        if (birth == null || check == null || check.before(birth)) {
            return "";
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar c = Calendar.getInstance();
        c.setTime(check);
        int age = c.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // 当年生日未到减一岁
        if (c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE) < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DATE)) {
            age--;
        }
        return String.valueOf(age);
    }
}
