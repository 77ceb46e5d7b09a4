package com.data.babelibs.inapp;

/**
 * Implemented by the library's caller and handed to BillingManager.
 */
public interface TheController {
    void showToast(String message);

    void updatebabe(boolean status);
}
