/*
 * Argument errors of the network commands that are answered before any service is looked up.
 */
package com.zalnoren.mbs.impl.network.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CommandsArgumentsTest {

	/**
	 * Commands gets null, so every case below must be answered before that argument is used.
	 */
	private final Commands commands = new Commands(null);

	private String run(String name, String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		commands.executeCommand(name, args, new PrintStream(out, true));
		return out.toString();
	}

	@Test
	void missingArgumentsAndUnknownNamesAreReported() {
		assertTrue(run("cons").contains("Please specify adapter index!"));
		// "AD" is answered like "ad", so command names are matched regardless of case.
		assertTrue(run("AD").contains("Please specify adapter index!"));
		assertTrue(run("con", "1").contains("Please specify connection index for this adapter!"));
		assertTrue(run("scan").contains("Please specify adapter index!"));
		assertTrue(run("ev").contains("Events listener not started."));
		assertTrue(run("ev", "start").contains("Please specify event topic!"));
		assertTrue(run("ev", "go").contains("Unknown action for events listener!"));
		assertTrue(run("nothing").contains("No such command!"));
		// A non-numeric index is caught and reported as a message naming the command rather than
		// thrown to the caller.
		assertTrue(run("cons", "x").contains("Error occured while executing command 'cons'"));
	}
}
