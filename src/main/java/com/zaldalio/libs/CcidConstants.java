package com.zaldalio.libs;

/**
 * Package-private source for attribute ids and IOCTL codes. diTable has only 15 rows, so valid DI
 * indices are 0 to 14, and row 0 is all zeros. fiFmaxTable covers all 16 FI nibbles, giving Fi and
 * fmax in Hz; for example, FI 0x9 gives 512 and 5 MHz.
 */
final class CcidConstants {
    
	// tabela de Di indexada pelo nibble DI do ATR
	static long[][] diTable = {
		{0L,0L},
		{1,1},
		{2,1},
		{4,1},
		{8,1},
		{16,1},
		{32,1},
		{64,1},
		{12,1},
		{20,1},
		{20,1},
		{20,1},
		{20,1},
		{20,1},
		{20,1}
	};
	
	// tabela de Fi e fmax (Hz) indexada pelo nibble FI do ATR
	static long[][] fiFmaxTable = {
		{372,4000000},
		{372,5000000},
		{558,6000000},
		{744,8000000},
		{1116,12000000},
		{1488,16000000},
		{1860,20000000},
		{372,4000000},
		{372,4000000},
		{512,5000000},
		{768,7500000},
		{1024,10000000},
		{1536,15000000},
		{2048,20000000},
		{372,4000000},
		{372,4000000}
	};
	
    /**
     * Keeps bits 0 to 7, so the result is always in 0..255.
     */
    public static int lowByte(int b) {
            return b & 0x00ff;
    }

    /**
     * Arithmetic shift with no mask, so the result is only one byte when w is in 0..0xFFFF. For
     * example, 0x1234 gives 0x12, 0x12345 gives 0x123, and -1 gives -1.
     */
    public static int highByte(int w) {
            return w >> 0x0008;
    }

    /**
     * Builds a Windows-style device control code: device type in bits 16 and up, access in bits 14
     * and 15, function in bits 2 to 13, method in bits 0 and 1. Example: ctlCode(1) = 0x310004.
     */
    public static final long ctlCode(int code) {
        long lVal = 0L;
        lVal |= 0x31L << 16;                        // FILE_DEVICE_SMARTCARD
        lVal |= 0;                                  // FILE_ANY_ACCESS
        lVal |= 0;                                  // METHOD_BUFFERED
        // The shift happens in int before widening to long. Codes of 4096 or more spill into the
        // access and device-type bits.
        lVal |= code << 2;
        return lVal;
    }
	
	/**
	 * Attribute ids keep their group in the upper 16 bits: 0x0001 vendor, 0x0002 channel, 0x0003
	 * protocol capabilities, 0x0008 current protocol, 0x0009 card interface.
	 */
	static final int ATTR_VENDOR_NAME 					= 0x00010100;						/* String contendo o nome do fornecedor do IFD. */
	static final int ATTR_VENDOR_IFD_TYPE 				= 0x00010101;						/* String contendo a identificacao do tipo do leitor. */
	static final int ATTR_VENDOR_IFD_VERSION 			= 0x00010102;						/* Inteiro de 4 bytes com a versao do IFD. */
	static final int ATTR_VENDOR_IFD_SERIAL_NO 			= 0x00010103;						/* String contendo o serial numerico. */
	static final int ATTR_CHANNEL_ID	 					= 0x00020110;						/* Contem um identificador unico de 4 byte que define o canal ou os numeros da portas ou slot usado para comunicar com o leitor.*/
	static final int ATTR_PROTOCOL_TYPES 				= 0x00030120;						/* Inteiro de 4 byte contendo a mascara dos protocolos suportados pelo leitor.  */
	static final int ATTR_DEFAULT_CLK 					= 0x00030121;						/* Contem o numero de default em kHz do clock suportado pelo leitor.  */
	static final int ATTR_MAX_CLK 						= 0x00030122;						/* Inteiro de 4 byte contendo o numero em kHz do clock maximo suportado pelo leitor.  */
	static final int ATTR_DEFAULT_DATA_RATE 				= 0x00030123;						/* Contem o valor em bps da taxa de dados suportado pela leitor.  */
	static final int ATTR_MAX_DATA_RATE 					= 0x00030124;						/* Inteiro de 4 byte contem a  taxa maxima de bits por segundo suportado pelo leitor */
	static final int ATTR_MAX_IFSD 						= 0x00030125;						/* Inteiro de 4 byte contem o tamanho maximo de IFSD  */
	static final int ATTR_POWER_MGMT_SUPPORT 			= 0x00040131;						/* Indica se o leitor suporta gerenciamento automatico de energia. 0 indica que nao ha suporte.  */
	static final int ATTR_USER_TO_CARD_AUTH_DEVICE 		= 0x00050140;						/* Contem identificador de interface para uma fonte externa de autenticacao, por exemplo um leitor biometrico.  */
	static final int ATTR_USER_AUTH_INPUT_DEVICE 		= 0x00050142;						/* Contem identificador de interface para um dispositivo de entrada de autenticacao do usuario.  */
	static final int ATTR_CHARACTERISTICS 				= 0x00060150;						/* Inteiro de 4 byte contendo caracteristicas adicionais do leitor.  */

	static final int ATTR_CURRENT_PROTOCOL_TYPE 			= 0x00080201;						/* Contem o indicador de tipo de dados de protocolo ativo. Inteiro de 4 byte. */
	static final int ATTR_CURRENT_CLK 					= 0x00080202;						/* Contem o clock atual em kHz. */
	static final int ATTR_CURRENT_F 						= 0x00080203;						/* Inteiro com o valor efetivo de F utilizado pelo leitor. */
	static final int ATTR_CURRENT_D 						= 0x00080204;						/* Byte com o valor efetivo de D utilizado pela leitor. */
	static final int ATTR_CURRENT_N 						= 0x00080205;						/* Byte indicando o valor efetivo de N (extra guard time) em etu. */
	static final int ATTR_CURRENT_W 						= 0x00080206;						/* Inteiro representando o valor efetivo de W. */
	static final int ATTR_CURRENT_IFSC 					= 0x00080207;						/* Inteiro com o valor efetivo de IFSC para o protocolo T1. */
	static final int ATTR_CURRENT_IFSD 					= 0x00080208;						/* Inteiro com o valor efetivo de IFSD para o protocolo T1. */
	static final int ATTR_CURRENT_BWT 					= 0x00080209;						/* Inteiro representando o valor efetivo de BWT. */
	static final int ATTR_CURRENT_CWT 					= 0x0008020A;						/* Inteiro representando o valor efetivo de CWT para T1. */
	static final int ATTR_CURRENT_EBC_ENCODING 			= 0x0008020B;						/* Codificacao do EBC em uso.  */
	static final int ATTR_EXTENDED_BWT 					= 0x0008020C;						/* Inteiro de 4 byte representando o valor de extendido BWT effective para o tratamento de protocolo T1  */

	static final int ATTR_ICC_PRESENCE 					= 0x00090300;	        			/* Indica se existe um cartao inteligente presente na ranhura.  */
	static final int ATTR_ICC_INTERFACE_STATUS 			= 0x00090301;						/* Retorna o status atual da interface com o cartao inteligente.  */
	static final int ATTR_CURRENT_IO_STATE 				= 0x00090302;
	static final int ATTR_ATR_STRING 					= 0x00090303;
	static final int ATTR_ICC_TYPE_PER_ATR 				= 0x00090304;
	
	/**
	 * The escape group is 0x0007, with ids 0xA000 and up. ATTR_MAXINPUT below also belongs here.
	 */
	static final int ATTR_ESC_RESET 						= 0x0007A000;
	static final int ATTR_ESC_CANCEL 					= 0x0007A003;
	static final int ATTR_ESC_AUTHREQUEST 				= 0x0007A005;
	static final int ATTR_MAXINPUT 						= 0x0007A007;						/* Contem tamanho maximo para entrada de dados  */

	/**
	 * Device-level ids sit in the 0x7FFF group. The sequence skips 5 and 6.
	 */
	static final int ATTR_DEVICE_UNIT 					= 0x7FFF0001;
	static final int ATTR_DEVICE_IN_USE 					= 0x7FFF0002;
	static final int ATTR_DEVICE_FRIENDLY_NAME 			= 0x7FFF0003;
	static final int ATTR_DEVICE_SYSTEM_NAME 			= 0x7FFF0004;
	static final int ATTR_SUPRESS_T1_IFS_REQUEST 		= 0x7FFF0007;
	
	/**
	 * Performance counters sit in the 0x7FFE group.
	 */
	static final int PERF_NUM_TRANSMISSIONS 				= 0x7FFE0001;
	static final int PERF_BYTES_TRANSMITTED 				= 0x7FFE0002;
	static final int PERF_TRANSMISSION_TIME 				= 0x7FFE0003;


	/**
	 * Each constant is ctlCode of its suffix, for example CTL_CODE_10 = 0x310000 | 40 = 0x310028.
	 * The suffixes skip 8, 9 and 13.
	 */
	static final long CTL_CODE_1 				= ctlCode(1);
	static final long CTL_CODE_2 				= ctlCode(2);
	static final long CTL_CODE_3 				= ctlCode(3);
	static final long CTL_CODE_4 				= ctlCode(4);
	static final long CTL_CODE_5 				= ctlCode(5);
	static final long CTL_CODE_6 				= ctlCode(6);
	static final long CTL_CODE_7 				= ctlCode(7);
	static final long CTL_CODE_10 				= ctlCode(10);
	static final long CTL_CODE_11 				= ctlCode(11);
	static final long CTL_CODE_12 				= ctlCode(12);
	static final long CTL_CODE_14 				= ctlCode(14);
	static final long CTL_CODE_15 				= ctlCode(15);	
	static final long CTL_CODE_16 				= ctlCode(16);	
		
	/**
	 * Codes kept apart from the numbered set above. For example, CTL_CODE_2073 = 0x310000 | 0x2064
	 * = 0x312064.
	 */
	public static final class EscapeCodes {
		static final long CTL_CODE_2073 = ctlCode(2073);
		/**
		 * Same value as WinDefs.IOCTL_CCID_ESCAPE. Changing one without the other makes them
		 * diverge.
		 */
		static final long CTL_CODE_3500 = ctlCode(3500);
	}
}
