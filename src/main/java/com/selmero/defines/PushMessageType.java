/*
 * Maps the numeric push message codes 0 to 4 to enum constants, each holding its code in value.
 */
package com.selmero.defines;

/**
 * 推送消息类型
 */
public enum PushMessageType {
    SAVEPOST(0), REPLYPOST(1), FRIEND(2), NOTICE(3), NEWUSER(4);
    public int value;

    private PushMessageType(int value){
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String) with a lookup by code. Any value outside 0 to 4,
     * such as 5 or -1, yields null rather than an exception.
     */
    public static PushMessageType valueOf(int value){
        PushMessageType pushMessageType;
        switch (value){
            case 0:
                pushMessageType = PushMessageType.SAVEPOST;
                break;
            case 1:
                pushMessageType = PushMessageType.REPLYPOST;
                break;
            case 2:
                pushMessageType = PushMessageType.FRIEND;
                break;
            case 3:
                pushMessageType = PushMessageType.NOTICE;
                break;
            case 4:
                pushMessageType = PushMessageType.NEWUSER;
                break;
            default:
                pushMessageType = null;
        }
        return pushMessageType;
    }

}
