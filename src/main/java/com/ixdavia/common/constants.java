package com.ixdavia.common;

public class constants {
	// version del registro C2DM: al subirla se registra de nuevo
	public static final double VERSION_CONTROL = 1.0;
	// segundos que tarda YouTube en tener disponible un video subido
	public static final int iCounterUploadSeconds = 300;
}
