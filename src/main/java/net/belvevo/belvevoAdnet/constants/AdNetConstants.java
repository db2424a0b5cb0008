package net.belvevo.belvevoAdnet.constants;

/**
 * SDK共通の定数
 */
public interface AdNetConstants {

	/** 広告取得URLのクエリ (SdkUtil.buildAdUrl が置換します) */
	String AdUrlQueryTemplate = "?mid=%%MEDIA_ID%%&lang=%%lang%%&area=%%area%%";
}
