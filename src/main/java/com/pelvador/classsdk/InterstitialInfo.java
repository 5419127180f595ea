/*
 * Serializable carrier of three strings: token, app_id and account_id.
 */
package com.pelvador.classsdk;

import java.io.Serializable;

/**
 * 插播信息
 */
public class InterstitialInfo implements Serializable {
    public String token;
    public String app_id;
    public String account_id;
}
