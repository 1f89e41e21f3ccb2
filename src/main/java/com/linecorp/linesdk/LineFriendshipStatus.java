/*
 * Holds whether a friendship exists, fixed at construction since nothing sets the private flag
 * afterwards.
 */
package com.linecorp.linesdk;

/**
 * 친구(LINE 계정)관계의 여부를 반환합니다.
 */
public class LineFriendshipStatus {
    private boolean friendFlag;

    public LineFriendshipStatus(boolean friendFlag) {
        this.friendFlag = friendFlag;
    }

    public boolean isFriend() {
        return friendFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;
        LineFriendshipStatus that = (LineFriendshipStatus) o;
        return friendFlag == that.friendFlag;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal objects always share a hash.
        return friendFlag ? 1 : 0;
    }

    @Override
    public String toString() {
        return "LineFriendshipStatus{" +
                "friendFlag=" + friendFlag +
                '}';
    }
}
