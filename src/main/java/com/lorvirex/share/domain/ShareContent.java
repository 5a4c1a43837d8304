package com.lorvirex.share.domain;

/**
 * What is shared: the share dialog passes it on to the ShareCallback untouched.
 */
public class ShareContent {
}
