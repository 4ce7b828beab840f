package com.zaldalio.libs;

/**
 * Public constants for PC/SC smart-card calls. The SCARD_ATTR_* entries re-export the
 * package-private values in CcidConstants, so each attribute number is defined in one place only.
 */
public class WinDefs {
    // constante de SUCESSO
    public static final long 	SCARD_S_SUCCESS	                        = 0;				// obtido sucesso das operacoes
    
    // define os status do cartao
    public static final int 	SCARD_UNKNOWN				= 0; 	// desconhecido
    /**
     * Card states are sequential values, not bit flags, so compare them with equality rather than
     * masks.
     */
    public static final int 	SCARD_ABSENT				= 1;		// nao presente
    public static final int 	SCARD_PRESENT				= 2;		// presente
    public static final int 	SCARD_SWALLOWED				= 3;		// inserido mas nao energizado
    public static final int 	SCARD_POWERED				= 4;		// energizado
    public static final int 	SCARD_NEGOTIABLE			= 5;		// aguardando negociacao PTS
    public static final int 	SCARD_SPECIFIC				= 6;		// protocolo especifico definido
    
    // define os protocolos
    public static final long 	SCARD_PROTOCOL_UNDEFINED		    	= 0x00000000;
    /**
     * Protocol values are bit masks that can be combined with OR.
     */
    public static final long 	SCARD_PROTOCOL_T0				        = 0x00000001;
    public static final long 	SCARD_PROTOCOL_T1				    	= 0x00000002;
    public static final long 	SCARD_PROTOCOL_RAW				        = 0x00010000;
    /**
     * This mask allows either T=0 or T=1: 0x1 | 0x2 = 0x3.
     */
    public static final long 	SCARD_PROTOCOL_TX				        = (SCARD_PROTOCOL_T0|SCARD_PROTOCOL_T1);
    public static final long 	SCARD_PROTOCOL_DEFAULT			        = 0x80000000L;
    /**
     * OPTIMAL has the same value as UNDEFINED (0), so the two cannot be told apart once passed on.
     */
    public static final long 	SCARD_PROTOCOL_OPTIMAL			        = 0x00000000;
    
	// define atributos de status
    public static final int 	SCARD_STATE_UNAWARE		= 0x00000000;	// Aplicacao esta desinformada do estado atual. E usado para obter o estado.
    /**
     * Unlike the card states above, these are single bits that combine into one word. UNAWARE is
     * 0, meaning no bits are set.
     */
    public static final int 	SCARD_STATE_IGNORE		= 0x00000001;	// Ignora esse leitor.
    public static final int 	SCARD_STATE_CHANGED		= 0x00000002;	// O estado mudou em relacao ao ultimo estado conhecido.
    public static final int 	SCARD_STATE_UNKNOWN		= 0x00000004;	// Esse status e desconhecido. Essa situacao pode surgir se o leitor foi desconectado de outro estado.
    public static final int 	SCARD_STATE_UNAVAILABLE	= 0x00000008;	// O estado desse leitor nao esta disponivel.
    public static final int 	SCARD_STATE_EMPTY		= 0x00000010;	// Nao ha cartao nesse leitor.
    public static final int 	SCARD_STATE_PRESENT		= 0x00000020;	// Um cartao esta presente nesse leitor.
    public static final int 	SCARD_STATE_ATRMATCH	= 0x00000040;	// O ATR do cartao nesse leitor combina com um cartao de referencia.
    public static final int 	SCARD_STATE_EXCLUSIVE	= 0x00000080;	// O cartao esta em uso exclusivo por outro aplicativo.
    public static final int 	SCARD_STATE_INUSE		= 0x00000100;	// O cartao esta em uso por outro aplicativo, podendo ser compartilhado.
    public static final int 	SCARD_STATE_MUTE		= 0x00000200;	// O cartao nao responde ao RESET.
    public static final int 	SCARD_STATE_UNPOWERED	= 0x00000400;	// O cartao nao esta energizado.
    
	// define algumas acoes para o cartao
    public static final int 	SCARD_LEAVE_CARD		= 0;	// Nao faz nada com o cartao.
    /**
     * Disposition codes are plain sequential values from 0 to 3, not flags.
     */
    public static final int 	SCARD_RESET_CARD		= 1; 	// Reinicia o cartao (warm reset).
    public static final int 	SCARD_UNPOWER_CARD		= 2;	// Desliga a energia do cartao.
    public static final int 	SCARD_EJECT_CARD		= 3;	// Ejetar um cartao acionando o mecanismo do leitor
    
	// direitos de compartilhamentos
    public static final int 	SCARD_SHARE_EXCLUSIVE 	= 0x0001;			// Essa aplicacao nao compartilhara o cartao com outros aplicativos
    /**
     * Share modes are not flags. DIRECT (3) equals EXCLUSIVE | SHARED numerically, so test these
     * with equality, never with a bit test.
     */
    public static final int 	SCARD_SHARE_SHARED		= 0x0002;			// Esse aplicativo compartilhara o cartao com outros aplicativos
    public static final int 	SCARD_SHARE_DIRECT		= 0x0003;			// Permite ao aplicativo comunicar diretamente com o leitor, mesmo sem cartao.
    
	// define o tempo limite infinito das funcoes
    public static final long	INFINITE = -1;
    
    /**
     * Plain library version number. Nothing shown derives it from the other constants.
     */
    public static final int LibraryVersion	   	= 1;
	
	/**
	 * ctlCode(3500) = 0x310000 | (3500 << 2) = 0x310000 | 0x36B0 = 0x3136B0. This is the same
	 * value as CcidConstants.EscapeCodes.CTL_CODE_3500.
	 */
	public static final long IOCTL_CCID_ESCAPE = CcidConstants.ctlCode(3500);										// codigo IOCTL de escape CCID
	
	/**
	 * The upper 16 bits of each attribute id give its group, for example 0x0001 for vendor data
	 * and 0x0008 for current protocol values. Their order here does not follow numeric order.
	 */
	public static final int SCARD_ATTR_VENDOR_NAME 					= CcidConstants.ATTR_VENDOR_NAME;						/* String contendo o nome do fornecedor do IFD. */
	public static final int SCARD_ATTR_VENDOR_IFD_TYPE 				= CcidConstants.ATTR_VENDOR_IFD_TYPE;					/* String contendo a identificacao do tipo do leitor. */
	public static final int SCARD_ATTR_VENDOR_IFD_VERSION 			= CcidConstants.ATTR_VENDOR_IFD_VERSION;				/* Inteiro de 4 bytes com a versao do IFD. */
	public static final int SCARD_ATTR_VENDOR_IFD_SERIAL_NO 			= CcidConstants.ATTR_VENDOR_IFD_SERIAL_NO;				/* String contendo o serial numerico. */
	public static final int SCARD_ATTR_CHANNEL_ID	 					= CcidConstants.ATTR_CHANNEL_ID;						/* Contem um identificador unico de 4 byte que define o canal ou os numeros da portas ou slot usado para comunicar com o leitor.*/
	public static final int SCARD_ATTR_PROTOCOL_TYPES 				= CcidConstants.ATTR_PROTOCOL_TYPES;					/* Inteiro de 4 byte contendo a mascara dos protocolos suportados pelo leitor.  */
	public static final int SCARD_ATTR_DEFAULT_CLK 					= CcidConstants.ATTR_DEFAULT_CLK;						/* Contem o numero de default em kHz do clock suportado pelo leitor.  */
	public static final int SCARD_ATTR_MAX_CLK 						= CcidConstants.ATTR_MAX_CLK;							/* Inteiro de 4 byte contendo o numero em kHz do clock maximo suportado pelo leitor.  */
	public static final int SCARD_ATTR_DEFAULT_DATA_RATE 				= CcidConstants.ATTR_DEFAULT_DATA_RATE;					/* Contem o valor em bps da taxa de dados suportado pela leitor.  */
	public static final int SCARD_ATTR_MAX_DATA_RATE 					= CcidConstants.ATTR_MAX_DATA_RATE;						/* Inteiro de 4 byte contem a  taxa maxima de bits por segundo suportado pelo leitor */
	public static final int SCARD_ATTR_MAX_IFSD 						= CcidConstants.ATTR_MAX_IFSD;							/* Inteiro de 4 byte contem o tamanho maximo de IFSD  */
	public static final int SCARD_ATTR_POWER_MGMT_SUPPORT 			= CcidConstants.ATTR_POWER_MGMT_SUPPORT;				/* Indica se o leitor suporta gerenciamento automatico de energia. 0 indica que nao ha suporte.  */
	public static final int SCARD_ATTR_USER_TO_CARD_AUTH_DEVICE 		= CcidConstants.ATTR_USER_TO_CARD_AUTH_DEVICE;			/* Contem identificador de interface para uma fonte externa de autenticacao, por exemplo um leitor biometrico.  */
	public static final int SCARD_ATTR_USER_AUTH_INPUT_DEVICE 		= CcidConstants.ATTR_USER_AUTH_INPUT_DEVICE;			/* Contem identificador de interface para um dispositivo de entrada de autenticacao do usuario.  */
	/**
	 * This id lies in the 0x0007 escape group (0x0007A007), not in the 0x0005 input-device group
	 * it is listed with.
	 */
	public static final int SCARD_ATTR_MAXINPUT 						= CcidConstants.ATTR_MAXINPUT;							/* Contem tamanho maximo para entrada de dados  */
	public static final int SCARD_ATTR_CHARACTERISTICS 				= CcidConstants.ATTR_CHARACTERISTICS;					/* Inteiro de 4 byte contendo caracteristicas adicionais do leitor.  */
    
	public static final int SCARD_ATTR_CURRENT_PROTOCOL_TYPE 			= CcidConstants.ATTR_CURRENT_PROTOCOL_TYPE;				/* Contem o indicador de tipo de dados de protocolo ativo. Inteiro de 4 byte. */
	public static final int SCARD_ATTR_CURRENT_CLK 					= CcidConstants.ATTR_CURRENT_CLK;						/* Contem o clock atual em kHz. */
	public static final int SCARD_ATTR_CURRENT_F 						= CcidConstants.ATTR_CURRENT_F;							/* Inteiro com o valor efetivo de F utilizado pelo leitor. */
	public static final int SCARD_ATTR_CURRENT_D 						= CcidConstants.ATTR_CURRENT_D;							/* Byte com o valor efetivo de D utilizado pela leitor. */
	public static final int SCARD_ATTR_CURRENT_N 						= CcidConstants.ATTR_CURRENT_N;							/* Byte indicando o valor efetivo de N (extra guard time) em etu. */
	public static final int SCARD_ATTR_CURRENT_W 						= CcidConstants.ATTR_CURRENT_W;							/* Inteiro representando o valor efetivo de W. */
	public static final int SCARD_ATTR_CURRENT_IFSC 					= CcidConstants.ATTR_CURRENT_IFSC;						/* Inteiro com o valor efetivo de IFSC para o protocolo T1. */
	public static final int SCARD_ATTR_CURRENT_IFSD 					= CcidConstants.ATTR_CURRENT_IFSD;						/* Inteiro com o valor efetivo de IFSD para o protocolo T1. */
	public static final int SCARD_ATTR_CURRENT_BWT 					= CcidConstants.ATTR_CURRENT_BWT;						/* Inteiro representando o valor efetivo de BWT. */
	public static final int SCARD_ATTR_CURRENT_CWT 					= CcidConstants.ATTR_CURRENT_CWT;						/* Inteiro representando o valor efetivo de CWT para T1. */
	public static final int SCARD_ATTR_CURRENT_EBC_ENCODING 			= CcidConstants.ATTR_CURRENT_EBC_ENCODING;				/* Codificacao do EBC em uso.  */
	public static final int SCARD_ATTR_EXTENDED_BWT 					= CcidConstants.ATTR_EXTENDED_BWT;						/* Inteiro de 4 byte representando o valor de extendido BWT effective para o tratamento de protocolo T1  */
    
	public static final int SCARD_ATTR_ICC_PRESENCE 					= CcidConstants.ATTR_ICC_PRESENCE;						/* Indica se existe um cartao inteligente presente na ranhura.  */
	public static final int SCARD_ATTR_ICC_INTERFACE_STATUS 			= CcidConstants.ATTR_ICC_INTERFACE_STATUS;				/* Retorna o status atual da interface com o cartao inteligente.  */
	/**
	 * These three follow the 0x0009 card-interface group. IO_STATE is 0x...302, before ATR_STRING
	 * at 0x...303.
	 */
	public static final int SCARD_ATTR_ATR_STRING 					= CcidConstants.ATTR_ATR_STRING;
	public static final int SCARD_ATTR_ICC_TYPE_PER_ATR 				= CcidConstants.ATTR_ICC_TYPE_PER_ATR;
	public static final int SCARD_ATTR_CURRENT_IO_STATE 				= CcidConstants.ATTR_CURRENT_IO_STATE;
	
	public static final int SCARD_ATTR_ESC_RESET 						= CcidConstants.ATTR_ESC_RESET;
	public static final int SCARD_ATTR_ESC_CANCEL 					= CcidConstants.ATTR_ESC_CANCEL;
	public static final int SCARD_ATTR_ESC_AUTHREQUEST 				= CcidConstants.ATTR_ESC_AUTHREQUEST;
	
	/**
	 * Device attributes use the 0x7FFF group.
	 */
	public static final int SCARD_ATTR_DEVICE_SYSTEM_NAME 			= CcidConstants.ATTR_DEVICE_SYSTEM_NAME;   
	public static final int SCARD_ATTR_DEVICE_FRIENDLY_NAME 			= CcidConstants.ATTR_DEVICE_FRIENDLY_NAME;
	public static final int SCARD_ATTR_DEVICE_UNIT 					= CcidConstants.ATTR_DEVICE_UNIT;
	public static final int SCARD_ATTR_DEVICE_IN_USE 					= CcidConstants.ATTR_DEVICE_IN_USE;
	public static final int SCARD_ATTR_SUPRESS_T1_IFS_REQUEST 		= CcidConstants.ATTR_SUPRESS_T1_IFS_REQUEST;
	
	/**
	 * Performance counters use the 0x7FFE group, next to the 0x7FFF device group.
	 */
	public static final int SCARD_PERF_NUM_TRANSMISSIONS 				= CcidConstants.PERF_NUM_TRANSMISSIONS;
	public static final int SCARD_PERF_BYTES_TRANSMITTED 				= CcidConstants.PERF_BYTES_TRANSMITTED;
	public static final int SCARD_PERF_TRANSMISSION_TIME 				= CcidConstants.PERF_TRANSMISSION_TIME;

}
