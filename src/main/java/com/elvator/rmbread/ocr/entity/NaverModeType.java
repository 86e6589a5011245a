/*
 * Each constant pairs a path below one base URL with the secret key for that document kind. getUrl
 * joins the base URL and the path; e.g. id_card gives the base URL followed by "document/id-card".
 * general is the only path outside "document/".
 */
package com.elvator.rmbread.ocr.entity;

/**
 * Endpoints of the cloud OCR service, one per document kind, each with its own secret.
 */
public enum NaverModeType {
    general("general", "ocr-general-secret"),
    id_card("document/id-card", "ocr-id-card-secret"),
    name_card("document/name-card", "ocr-name-card-secret"),
    biz_license("document/biz-license", "ocr-biz-license-secret"),
    credit_card("document/credit-card", "ocr-credit-card-secret"),
    passport("document/passport", "ocr-passport-secret"),
    receipt("document/receipt", "ocr-receipt-secret");

    private static final String BASE_URL = "https://ocr.example:8090/custom/v1/";

    private final String path;
    private final String secretKey;

    NaverModeType(String path, String secretKey) {
        this.path = path;
        this.secretKey = secretKey;
    }

    public String getUrl() {
        return BASE_URL + path;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
