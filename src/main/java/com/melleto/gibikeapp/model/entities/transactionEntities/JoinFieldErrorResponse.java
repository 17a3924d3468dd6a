/*
 * Holds per-field validation errors for a join attempt, with one ErrorResponse array for each of
 * email, first name, last name, nickname and password. Each array stays null until it is set, so
 * callers should test it before reading.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public class JoinFieldErrorResponse {

    private ErrorResponse[] email;

    /**
     * The annotations map the snake_case keys first_name and last_name onto these camelCase
     * fields.
     */
    @SerializedName("first_name")
    private ErrorResponse[] firstName;

    @SerializedName("last_name")
    private ErrorResponse[] lastName;

    private ErrorResponse[] nickname;

    private ErrorResponse[] password;

    /**
     * The no-argument constructor lets the object be created empty; all five arrays start null.
     */
    public JoinFieldErrorResponse() {
    }

    public ErrorResponse[] getPassword() {
        return password;
    }

    public void setPassword(ErrorResponse[] password) {
        this.password = password;
    }

    public ErrorResponse[] getEmail() {
        return email;
    }

    public void setEmail(ErrorResponse[] email) {
        this.email = email;
    }

    public ErrorResponse[] getFirstName() {
        return firstName;
    }

    public void setFirstName(ErrorResponse[] firstName) {
        this.firstName = firstName;
    }

    public ErrorResponse[] getLastName() {
        return lastName;
    }

    public void setLastName(ErrorResponse[] lastName) {
        this.lastName = lastName;
    }

    public ErrorResponse[] getNickname() {
        return nickname;
    }

    public void setNickname(ErrorResponse[] nickname) {
        this.nickname = nickname;
    }
}
