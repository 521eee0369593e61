/*
 * Plain holder of a lesson's name, type and file.
 */
package andrei.brusentcov.languagetutor.logic.data;

public class LessonInfo {
        public String Name;
        public LessonType lessonType;
        public String File;
    }
