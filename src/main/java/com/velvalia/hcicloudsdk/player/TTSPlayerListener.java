package com.velvalia.hcicloudsdk.player;

/**
 * 播放器事件监听器：状态变化、播放进度和错误
 */
public interface TTSPlayerListener {

	/* 播放器状态变化：开始、暂停、恢复、缓冲、结束 */
	void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent event);

	/* 播放进度：currPos 为已播放到的文字位置，totalLen 为已合成的文字长度 */
	void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int currPos, int totalLen);

	/* 播放器或合成引擎出错 */
	void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int errorCode);
}
