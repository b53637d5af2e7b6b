/* Stand-in for FMOD's libfmod: the game's sound engine; nothing in Java calls it, so it is empty. */
