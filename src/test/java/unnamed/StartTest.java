/*
 * Starts the game, checks that it reaches title state 2312, and checks that FIRE then leads to
 * state 343.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosLeadToTitleAndFireOpensRoleSelect() throws Exception {
        Game.start();
        assertEquals(2312, MenuConfig.magicNumber);
        Game.key(Game.FIRE);
        Game.waitState(343);
    }
}
