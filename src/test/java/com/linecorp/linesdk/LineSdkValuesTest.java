/*
 * Checks FriendSortField.NAME's server key and the equality contract of LineFriendshipStatus.
 */
package com.linecorp.linesdk;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineSdkValuesTest {
    @Test
    public void sortFieldServerKey() {
        assertEquals("name", FriendSortField.NAME.getServerKey());
    }

    @Test
    public void friendshipEqualsOnFlagAndExactClass() {
        LineFriendshipStatus friend = new LineFriendshipStatus(true);
        assertEquals(friend, new LineFriendshipStatus(true));
        assertEquals(friend.hashCode(), new LineFriendshipStatus(true).hashCode());
        assertNotEquals(friend, new LineFriendshipStatus(false));
        // An anonymous subclass with the same flag is unequal, so equals compares exact classes
        // rather than using instanceof.
        assertNotEquals(friend, new LineFriendshipStatus(true) { });
        // This calls friend.equals(null), which must return false without throwing.
        assertNotEquals(friend, null);
    }
}
