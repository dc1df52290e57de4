/*
 * Holds a name, email, phone and description as plain strings, each null until its setter runs.
 */
package com.talverix.b7buyer.model;

/**
 * TD字段
 */

public class IMDeskField {
    private String name;
    private String email;
    private String phone;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints all four fields, so any unset one appears as null.
        return "IMDeskField{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
