package com.zendesk.service;

/** Stand-in for the Zendesk SDK's ErrorResponse: why a support call failed. */
public interface ErrorResponse {

    String getReason();
}
