package com.velvalia.hanzihero.txboss;

/**
 * The delete reply has the same form as the upload reply.
 */
public class JSONDeleteMyScoreResponse extends JSONUploadHighScoreResponse {
}
