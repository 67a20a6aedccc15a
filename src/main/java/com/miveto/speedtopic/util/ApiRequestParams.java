package com.miveto.speedtopic.util;

/**
 * The request parameters under the name CreateAccountActivity uses.
 */
public class ApiRequestParams extends RequestParams {
}
