/*
 * Holds three remaining-usage values as strings behind plain getters and setters. It is
 * Serializable with no serialVersionUID declared, so changing its fields changes the derived one
 * and older serialized copies stop reading back.
 */
package com.garvelor.patient.bean;

import java.io.Serializable;

/**
 * The remaining counts of a doctor's VIP (private-doctor) package, as strings.
 */
public class Vip implements Serializable {

    private String appointmentPlusSurplusTimes;
    private String textConsultSurplusTimes;
    /**
     * This value counts minutes while the other two count times, so they must not be summed, and
     * each needs parsing before arithmetic.
     */
    private String telephoneConsultSurplusMinutes;

    public String getAppointmentPlusSurplusTimes() {
        return appointmentPlusSurplusTimes;
    }

    public void setAppointmentPlusSurplusTimes(String appointmentPlusSurplusTimes) {
        this.appointmentPlusSurplusTimes = appointmentPlusSurplusTimes;
    }

    public String getTextConsultSurplusTimes() {
        return textConsultSurplusTimes;
    }

    public void setTextConsultSurplusTimes(String textConsultSurplusTimes) {
        this.textConsultSurplusTimes = textConsultSurplusTimes;
    }

    public String getTelephoneConsultSurplusMinutes() {
        return telephoneConsultSurplusMinutes;
    }

    public void setTelephoneConsultSurplusMinutes(String telephoneConsultSurplusMinutes) {
        this.telephoneConsultSurplusMinutes = telephoneConsultSurplusMinutes;
    }
}
