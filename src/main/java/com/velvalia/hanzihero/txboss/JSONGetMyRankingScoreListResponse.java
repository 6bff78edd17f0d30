package com.velvalia.hanzihero.txboss;

/**
 * My ranking's reply has the same form as the top list's: a ranking list with code and message.
 */
public class JSONGetMyRankingScoreListResponse extends JSONGetHighScoreListResponse {
}
