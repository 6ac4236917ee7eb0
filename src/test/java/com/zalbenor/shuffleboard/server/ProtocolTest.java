package com.zalbenor.shuffleboard.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zalbenor.shuffleboard.item.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /** The joiner reads each host packet in step with its writer and applies it to the ball it names. */
    @Test
    public void joinerAppliesHostPackets() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2003);
        out.writeUTF("Game");
        out.writeInt(3);
        // Start, seat 1 throws ball 0, then seat 2 throws ball 4.
        for (int v : new int[]{2010, 2008, 2014, 1, 2008, 2014, 2, 2015, 4, 2, 2015, 0, 3}) out.writeInt(v);
        out.writeInt(2001);
        out.writeFloat(7f);   // the host's action duration
        out.writeFloat(2.5f); // the cue's speed
        out.writeInt(2018);
        out.writeInt(4);
        out.writeFloat(0.1f);
        out.writeFloat(0.8f);
        out.writeFloat(1f);
        BlockEngineRemoteProxy proxy = new BlockEngineRemoteProxy(null,
                new ByteArrayInputStream(bytes.toByteArray()), new ByteArrayOutputStream());
        new ProxyCommandLoop(proxy).run(); // ends at the end of the stream
        GameScene scene = proxy.getTable();
        assertEquals("Game", scene.getRule().getName());
        assertSame(scene.getBalls().get(4), scene.getCurrentBall());
        assertEquals(3, scene.getBalls().get(0).getZone());
        assertEquals(2, scene.getBalls().get(4).getZone());
        assertEquals(2.5f, scene.getCue().getVelocity(), 0f);
        assertEquals(0.1f, scene.getBalls().get(4).getX(), 0f);
        assertEquals(1f, scene.getBalls().get(4).getZ(), 0f);
    }
}
