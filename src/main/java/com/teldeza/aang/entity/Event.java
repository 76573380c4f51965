/*
 * A serializable event with an id and a name but no setters; the tests fill it through Gson.
 */
package com.teldeza.aang.entity;

import java.io.Serializable;

public class Event implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
