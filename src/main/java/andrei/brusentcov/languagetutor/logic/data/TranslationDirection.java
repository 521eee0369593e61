/*
 * Which way words are translated: toward the native or foreign language.
 */
package andrei.brusentcov.languagetutor.logic.data;

public enum TranslationDirection{
    Native2Foreign,
    Foreign2Native
}
