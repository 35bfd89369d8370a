/*
 * Builds the JSON text carried in failure results, through chained setters.
 */
package com.dh.platform.entities;

import com.google.gson.Gson;

public class ResultData {
    private int code;
    private String desc;
    private boolean cancel;

    public ResultData code(int code) {
        this.code = code;
        return this;
    }

    public ResultData desc(String desc) {
        this.desc = desc;
        return this;
    }

    public ResultData cancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    @Override
    public String toString() {
        // Gson writes every field, defaults included, and skips a null desc: code(-1).desc("x")
        // gives {"code":-1,"desc":"x","cancel":false}.
        return new Gson().toJson(this);
    }
}
