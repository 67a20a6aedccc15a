/*
 * No-argument callback for an action that a caller runs later.
 */
package com.miveto.speedtopic.core;

/**
 * 这是需要进一步处理，由上级调用者执行的操作的接口
 */

public interface FurtherAction {
    void execute();
}
