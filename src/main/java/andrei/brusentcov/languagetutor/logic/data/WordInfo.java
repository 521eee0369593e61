/*
 * Per-word right and wrong counters from which accuracy is computed; IsLearnt holds only at 100
 * percent, which needs Wrong to be zero.
 */
package andrei.brusentcov.languagetutor.logic.data;

public class WordInfo{
        public String Word;
        private int Right;
        private int Wrong;

        public int GetRight(){
            return Right;
        }

        public int GetWrong(){
            return Wrong;
        }

        public void Right(){
            // When right already leads wrong by two or more, the counts reset to 3 and 0: 4 right
            // and 2 wrong become 3 and 0, accuracy 100.
            if(Right - Wrong >= 2){
                Right = 3;
                Wrong = 0;
            }
            else{
                Right++;
            }
        }

        public void Wrong(){
            Wrong++;
        }

        public int GetAccuracy(){
            int attempts = GetTotalAttempts();

            if(attempts == 0)
                return 0;
            // Integer percentage, truncated: 2 right out of 3 attempts gives 66.
            return (100 * Right) / attempts;
        }

        public int GetTotalAttempts(){
            return Right + Wrong;
        }

        public boolean IsLearnt(){
            return GetAccuracy() == 100;
        }
    }
