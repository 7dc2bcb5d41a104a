/*
 * Static helpers that read and write one private SharedPreferences file named by SP_NAME. The file
 * holds the first-use flag, the logged-in user's fields, a read flag, per-alias booleans and a
 * sequence counter. Each call opens the file again, and each writer commits synchronously, with
 * most of them returning commit's result. Logging in stores all user fields through setUser,
 * single setters update one field each, and logout blanks or removes most of them.
 */
package com.teldetix.chain.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description:
 * SharedPreferences数据保存
 */

public class ShareUtils {

    /**
     * SP的名字
     */
    private static final String SP_NAME = "chain";

    /**
     * 判断是否是第一次使用软件
     *
     * @param context
     * @return
     */
    public static boolean isFirstUse(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key means first use, so a fresh install yields true until setNotFirst runs.
        return sp.getBoolean("isFirstUse", true);
    }


    /**
     * 将使用状态改为"已使用"
     *
     * @param context
     */
    public static void setNotFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Unlike the other writers, the commit result is not passed back to the caller.
        sp.edit().putBoolean("isFirstUse", false).commit();
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userId
     * @param name
     * @param token
     * @param headImg
     * @param type
     * @param typeName
     */
    public static boolean setUser(Context context, String userId, String name,
                                  String token, String headImg, String type, String typeName) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", userId);
        editor.putString("name", name);
        editor.putString("token", token);
        editor.putString("headImg", headImg);
        editor.putString("type", type);
        editor.putString("typeName", typeName);
        // All six keys are written through one editor, so a single commit applies them together.
        return editor.commit();
    }

    /**
     * 获取user类型
     *
     * @param context
     * @return
     */
    public static String getTypeName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Falls back to the not-logged-in label when no type name is stored, including after
        // logout removes it.
        return sp.getString("typeName", "未登录");
    }


    /**
     * 手动退出登陆
     */
    public static boolean logout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // userId, name and token become empty strings, while type and typeName are removed so
        // getTypeName returns its default; headImg, read, the alias flags and sequence stay as
        // they are.
        editor.putString("userId", "");
        editor.putString("name", "");
        editor.putString("token", "");
        editor.remove("type");
        editor.remove("typeName");
        return editor.commit();
    }


    /**
     * 设置姓名
     *
     * @param context
     * @param name
     * @return
     */
    public static boolean setName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", name);
        return editor.commit();
    }

    /**
     * 设置TOKEN
     *
     * @param context
     * @param token
     * @return
     */
    public static boolean setToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        return editor.commit();
    }


    /**
     * 获取TOKEN
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An empty string means no token is stored, either because none was ever set or because
        // logout cleared it.
        return sp.getString("token", "");
    }


    /**
     * 获取用户ID
     *
     * @param context
     * @return
     */
    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString("userId", "");
    }


    /**
     * 获取姓名
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The fallback label is returned only when no name key exists; after logout the stored
        // empty string comes back instead.
        return sp.getString("name", "请先登录");
    }


    /**
     * 设置头像地址
     *
     * @param context
     * @param headImg
     * @return
     */
    public static boolean setHeadImg(Context context, String headImg) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("headImg", headImg);
        return editor.commit();
    }

    /**
     * 获取头像地址
     *
     * @param context
     * @return
     */
    public static String getHeadImg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString("headImg", "");
    }


    /**
     * 设置已读状态
     *
     * @param context
     * @param read
     * @return
     */
    public static boolean setRead(Context context, boolean read) {
        // Stored apart from the user data, so logout leaves it unchanged.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("read", read);
        return editor.commit();
    }

    /**
     * 获取已读状态
     *
     * @param context
     * @return
     */
    public static boolean getRead(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to false when never set.
        return sp.getBoolean("read", false);
    }


    /**
     * 设置别名状态
     *
     * @param context
     * @param alias
     * @return
     */
    public static boolean setAliasTrue(Context context, String alias) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The alias string itself is the key, so it shares the file with the fixed keys; an alias
        // equal to a key such as isFirstUse or read would overwrite that entry.
        editor.putBoolean(alias, true);
        return editor.commit();
    }

    /**
     * 设置别名状态
     *
     * @param context
     * @param alias
     * @return
     */
    public static boolean setAliasFlase(Context context, String alias) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(alias, false);
        return editor.commit();
    }

    /**
     * 获取别名状态
     *
     * @param context
     * @param alias
     * @return
     */
    public static boolean getAliase(Context context, String alias) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An alias that was never set reads as false.
        return sp.getBoolean(alias, false);
    }


    /**
     * 顺序加一
     *
     * @param context
     * @return
     */
    public static boolean addSequence(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The current value comes from getSequence, whose default is 1, so the first call stores
        // 2; a stored 5 becomes 6.
        int sequence = getSequence(context) + 1;
        editor.putInt("sequence", sequence);
        return editor.commit();
    }

    /**
     * 获取顺序
     *
     * @param context
     * @return
     */
    public static int getSequence(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to 1 while addSequence has never run.
        return sp.getInt("sequence", 1);
    }
}
