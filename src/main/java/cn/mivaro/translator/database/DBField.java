/*
 * Holds a field's name and type as two public strings, nothing more.
 */
package cn.mivaro.translator.database;

public class DBField
{
    public String fieldName;
    public String fieldType;
}
