/*
 * Immutable value for one city: code, level and name are set once in the constructor and only read
 * afterwards; level is a boxed Integer, so it may be null.
 */
package cn.lorvebex.dfusionlibrary.window.place;

/**
 * 城市: 编码, 级别(1 省级, 2 地级), 名称
 */
public class CityModel {
    private final String code;
    private final Integer level;
    private final String name;

    public CityModel(String code, Integer level, String name) {
        this.code = code;
        this.level = level;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public Integer getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
